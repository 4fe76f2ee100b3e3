// Stand-in for Oracle Metadata Services' ConcurrentSandboxMetadataChangeException (oracle.mds.sandbox): a checked MDS error.
package oracle.mds.sandbox;

public class ConcurrentSandboxMetadataChangeException extends oracle.mds.exception.MDSException {
    public ConcurrentSandboxMetadataChangeException(String message) {
        super(message);
    }
}
