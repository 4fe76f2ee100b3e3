// Stand-in for ADF's SandboxedRepository: a repository that the unified sandbox framework branches, publishes and destroys.
package oracle.adf.share.sandbox;

import java.util.logging.Logger;

public abstract class SandboxedRepository {
    private final String id;

    /** The id under which the framework registered the repository, where that differs from its own. */
    String registeredId;

    protected SandboxedRepository(String id) {
        this.id = id;
    }

    public String getId() {
        return registeredId != null ? registeredId : id;
    }

    public void setProgress(Sandbox sandbox, int percent) {
        Logger.getLogger("oracle.adf.share.sandbox").fine(getId() + " on sandbox " + sandbox.getId() + ": " + percent + "%");
    }

    /** Makes the repository's branch of a new sandbox; returns the baseline (for MDS, a label). */
    public abstract String branch(Sandbox sandbox, String sourceBaseLine);

    public abstract ChangeSet getChanges(Sandbox sandbox);

    public abstract UndoableChanges publish(Sandbox sandbox) throws MergeConflictsException;

    public abstract void destroy(Sandbox sandbox);

    public abstract UndoableChanges refresh(Sandbox sandbox, String label);
}
