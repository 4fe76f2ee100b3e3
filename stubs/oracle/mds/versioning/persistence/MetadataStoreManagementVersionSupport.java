// Stand-in for Oracle Metadata Services' MetadataStoreManagementVersionSupport: puts the store back to a label.
package oracle.mds.versioning.persistence;

import oracle.mds.core.MDSInstance;
import oracle.mds.versioning.LabelNotFoundException;
import oracle.mds.versioning.VersionHelper;

public class MetadataStoreManagementVersionSupport {
    private final MDSInstance store;

    public MetadataStoreManagementVersionSupport(MDSInstance store) {
        this.store = store;
    }

    public void promoteLabel(String label) throws LabelNotFoundException {
        VersionHelper.get(store).promoteLabel(label);
    }
}
