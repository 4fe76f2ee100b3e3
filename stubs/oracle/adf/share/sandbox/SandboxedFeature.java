// Stand-in for ADF's SandboxedFeature: a feature (its id, and the repositories it shows) that shows the changes of a sandbox and its merge conflicts.
package oracle.adf.share.sandbox;

public abstract class SandboxedFeature {
    protected SandboxedFeature(String id, String[] repositoryIds) {
    }

    public abstract ChangeSet getChanges(Sandbox sandbox);

    public abstract ChangeSet getConflicts(Sandbox sandbox, MergeConflictsException e);
}
