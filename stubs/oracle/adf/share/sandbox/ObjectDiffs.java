// Stand-in for ADF's ObjectDiffs: one changed object of a sandbox.
package oracle.adf.share.sandbox;

import java.util.Date;

public abstract class ObjectDiffs {
    public abstract String getObjectName();

    public abstract String getObjectType();

    public abstract Date getUpdateDate();

    public abstract String getUpdatedBy();
}
