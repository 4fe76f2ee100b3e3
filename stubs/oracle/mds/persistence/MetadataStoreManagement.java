// Stand-in for Oracle Metadata Services' MetadataStoreManagement: management of one partition of the store.
package oracle.mds.persistence;

import oracle.mds.core.MDSInstance;
import oracle.mds.versioning.persistence.MetadataStoreManagementVersionSupport;

public class MetadataStoreManagement {
    private final MDSInstance store;

    public MetadataStoreManagement(MDSInstance store, String partitionName) {
        if (partitionName == null) {
            throw new IllegalArgumentException("No partition name");
        }
        this.store = store;
    }

    public MetadataStoreManagementVersionSupport getVersionSupport() {
        return new MetadataStoreManagementVersionSupport(store);
    }
}
