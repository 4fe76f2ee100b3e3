// Stand-in for Oracle Metadata Services' MetadataRepository: a repository that holds the metadata store.
package oracle.mds.persistence;

import oracle.mds.core.MDSInstance;

public abstract class MetadataRepository {
    private final MDSInstance store;

    protected MetadataRepository(MDSInstance store) {
        this.store = store;
    }

    public MetadataStoreManagement getMetadataStoreManagement(String partitionName) {
        return new MetadataStoreManagement(store, partitionName);
    }
}
