// Stand-in for Oracle Metadata Services' MetadataNotFoundException (oracle.mds.core): a checked MDS error.
package oracle.mds.core;

public class MetadataNotFoundException extends oracle.mds.exception.MDSException {
    public MetadataNotFoundException(String message) {
        super(message);
    }
}
