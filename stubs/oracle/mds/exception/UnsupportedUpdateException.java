// Stand-in for Oracle Metadata Services' UnsupportedUpdateException (oracle.mds.exception): a checked MDS error.
package oracle.mds.exception;

public class UnsupportedUpdateException extends MDSException {
    public UnsupportedUpdateException(String message) {
        super(message);
    }
}
