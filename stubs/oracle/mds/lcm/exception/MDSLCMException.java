// Stand-in for Oracle Metadata Services' MDSLCMException (oracle.mds.lcm.exception): a failed transfer between the store and an archive.
package oracle.mds.lcm.exception;

public class MDSLCMException extends oracle.mds.exception.MDSException {
    public MDSLCMException(String message) {
        super(message);
    }
}
