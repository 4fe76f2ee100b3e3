// Stand-in for Oracle Metadata Services' SandboxNotFoundException (oracle.mds.sandbox): no sandbox of that name in the store.
package oracle.mds.sandbox;

public class SandboxNotFoundException extends oracle.mds.exception.MDSException {
    public SandboxNotFoundException(String message) {
        super(message);
    }
}
