// Stand-in for Oracle Metadata Services' SandboxNotSupportedException (oracle.mds.sandbox): a checked MDS error.
package oracle.mds.sandbox;

public class SandboxNotSupportedException extends oracle.mds.exception.MDSException {
    public SandboxNotSupportedException(String message) {
        super(message);
    }
}
