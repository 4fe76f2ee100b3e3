// Stand-in for Oracle Metadata Services' RefreshFailedException (oracle.mds.sandbox): a checked MDS error.
package oracle.mds.sandbox;

public class RefreshFailedException extends oracle.mds.exception.MDSException {
    public RefreshFailedException(String message) {
        super(message);
    }
}
