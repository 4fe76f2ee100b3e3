// Stand-in for ADF's ChangeSet: the changed objects of a sandbox.
package oracle.adf.share.sandbox;

import java.util.Iterator;

public abstract class ChangeSet implements Iterable<ObjectDiffs> {
    public abstract String getSummary();

    public abstract Iterator<ObjectDiffs> iterator();
}
