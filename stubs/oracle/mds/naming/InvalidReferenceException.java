// Stand-in for Oracle Metadata Services' InvalidReferenceException (oracle.mds.naming): a document name that is not valid.
package oracle.mds.naming;

public class InvalidReferenceException extends oracle.mds.exception.MDSException {
    public InvalidReferenceException(String message) {
        super(message);
    }
}
