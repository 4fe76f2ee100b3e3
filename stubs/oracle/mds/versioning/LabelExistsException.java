// Stand-in for Oracle Metadata Services' LabelExistsException (oracle.mds.versioning): a checked MDS error.
package oracle.mds.versioning;

public class LabelExistsException extends oracle.mds.exception.MDSException {
    public LabelExistsException(String message) {
        super(message);
    }
}
