// Stand-in for ADF's ADFSessionOptions: the options of the MDS sessions of an ADF context.
package oracle.adf.share.mds;

public class ADFSessionOptions {
    public enum Mode { EDIT }

    private String sandboxName;
    private Mode mode;
    private String custClassName;

    public void setSandboxName(String name, int priority) {
        sandboxName = name;
    }

    public String getSandboxName() {
        return sandboxName;
    }

    public void setMode(Mode sessionMode, int priority) {
        mode = sessionMode;
    }

    public void trimCustClassListTo(String className, int priority) {
        custClassName = className;
    }
}
