// Stand-in for Oracle Metadata Services' InvalidSandboxStateException (oracle.mds.sandbox): the sandbox is not in a state that allows the operation.
package oracle.mds.sandbox;

public class InvalidSandboxStateException extends oracle.mds.exception.MDSException {
    public InvalidSandboxStateException(String message) {
        super(message);
    }
}
