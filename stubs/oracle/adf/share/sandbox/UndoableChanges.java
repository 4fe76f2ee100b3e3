// Stand-in for ADF's UndoableChanges: the changes of an operation on a sandbox, which may be undone or committed.
package oracle.adf.share.sandbox;

public abstract class UndoableChanges extends ChangeSet {
    public abstract void undo(String label);

    /** Ends the operation; returns the baseline it made (for MDS, a label). */
    public abstract String commit();
}
