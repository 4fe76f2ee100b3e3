// Stand-in for ADF's SandboxedFeature: a feature that shows the changes of a sandbox and its merge conflicts.
package oracle.adf.share.sandbox;

public abstract class SandboxedFeature {
    private final String id;
    private final String[] repositoryIds;

    protected SandboxedFeature(String id, String[] repositoryIds) {
        this.id = id;
        this.repositoryIds = repositoryIds;
    }

    public abstract ChangeSet getChanges(Sandbox sandbox);

    public abstract ChangeSet getConflicts(Sandbox sandbox, MergeConflictsException e);
}
