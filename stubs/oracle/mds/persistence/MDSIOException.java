// Stand-in for Oracle Metadata Services' MDSIOException (oracle.mds.persistence): the store could not be read or written.
package oracle.mds.persistence;

public class MDSIOException extends oracle.mds.exception.MDSException {
    public MDSIOException(String message) {
        super(message);
    }
}
