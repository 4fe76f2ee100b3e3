// Stand-in for Oracle Metadata Services' ConcurrentDocChangeException (oracle.mds.persistence): a checked MDS error.
package oracle.mds.persistence;

public class ConcurrentDocChangeException extends oracle.mds.exception.MDSException {
    public ConcurrentDocChangeException(String message) {
        super(message);
    }
}
