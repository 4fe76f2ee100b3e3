// Stand-in for Oracle Metadata Services' VersioningNotSupportedException (oracle.mds.versioning): a checked MDS error.
package oracle.mds.versioning;

public class VersioningNotSupportedException extends oracle.mds.exception.MDSException {
    public VersioningNotSupportedException(String message) {
        super(message);
    }
}
