// Stand-in for Oracle Metadata Services' InvalidNamespaceException (oracle.mds.exception): a checked MDS error.
package oracle.mds.exception;

public class InvalidNamespaceException extends MDSException {
    public InvalidNamespaceException(String message) {
        super(message);
    }
}
