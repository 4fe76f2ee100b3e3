// Stand-in for Oracle Metadata Services' DBMetadataRepository: the database repository; here every data source and JDBC URL reaches the one store folder that csm.mds.store names.
package oracle.mds.persistence.stores.db;

import oracle.mds.core.MDSInstance;
import oracle.mds.persistence.MetadataRepository;

public class DBMetadataRepository extends MetadataRepository {
    public DBMetadataRepository(String jndiDataSource) {
        super(MDSInstance.getStore());
    }

    public DBMetadataRepository(String user, String password, String jdbcUrl) {
        super(MDSInstance.getStore());
    }
}
