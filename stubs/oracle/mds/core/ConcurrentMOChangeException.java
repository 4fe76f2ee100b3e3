// Stand-in for Oracle Metadata Services' ConcurrentMOChangeException (oracle.mds.core): a checked MDS error.
package oracle.mds.core;

public class ConcurrentMOChangeException extends oracle.mds.exception.MDSException {
    public ConcurrentMOChangeException(String message) {
        super(message);
    }
}
