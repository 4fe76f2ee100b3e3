// Stand-in for Oracle Metadata Services' MultipleLabelsException (oracle.mds.versioning): a checked MDS error.
package oracle.mds.versioning;

public class MultipleLabelsException extends oracle.mds.exception.MDSException {
    public MultipleLabelsException(String message) {
        super(message);
    }
}
