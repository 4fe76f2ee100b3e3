// Stand-in for Oracle Metadata Services' ValidationException (oracle.mds.core): a checked MDS error.
package oracle.mds.core;

public class ValidationException extends oracle.mds.exception.MDSException {
    public ValidationException(String message) {
        super(message);
    }
}
