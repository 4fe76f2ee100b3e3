// Stand-in for Oracle Metadata Services' MDSException: the checked base of every MDS error.
package oracle.mds.exception;

public class MDSException extends Exception {
    public MDSException(String message) {
        super(message);
    }
}
