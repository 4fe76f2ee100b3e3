// Stand-in for Oracle Metadata Services' LabelNotFoundException (oracle.mds.versioning): a checked MDS error.
package oracle.mds.versioning;

public class LabelNotFoundException extends oracle.mds.exception.MDSException {
    public LabelNotFoundException(String message) {
        super(message);
    }
}
