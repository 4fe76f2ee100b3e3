// Stand-in for Oracle Metadata Services' SandboxExistsException (oracle.mds.sandbox): a checked MDS error.
package oracle.mds.sandbox;

public class SandboxExistsException extends oracle.mds.exception.MDSException {
    public SandboxExistsException(String message) {
        super(message);
    }
}
