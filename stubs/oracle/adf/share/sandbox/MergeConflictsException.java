// Stand-in for ADF's MergeConflictsException: a publish that met conflicting changes, which it hands back.
package oracle.adf.share.sandbox;

public class MergeConflictsException extends Exception {
    private final ChangeSet conflicts;

    public MergeConflictsException(ChangeSet conflicts) {
        super("Merge conflicts");
        this.conflicts = conflicts;
    }

    public ChangeSet getConflicts() {
        return conflicts;
    }
}
