// Stand-in for Oracle Metadata Services' InvalidReferenceTypeException (oracle.mds.naming): a checked MDS error.
package oracle.mds.naming;

public class InvalidReferenceTypeException extends oracle.mds.exception.MDSException {
    public InvalidReferenceTypeException(String message) {
        super(message);
    }
}
