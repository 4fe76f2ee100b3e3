// Stand-in for Oracle Metadata Services' MDSConfigurationException (oracle.mds.config): a checked MDS error.
package oracle.mds.config;

public class MDSConfigurationException extends oracle.mds.exception.MDSException {
    public MDSConfigurationException(String message) {
        super(message);
    }
}
