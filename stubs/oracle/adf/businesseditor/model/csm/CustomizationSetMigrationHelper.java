// Stand-in for the business object editor's CustomizationSetMigrationHelper: migrates the business object configurations ("JEDI"), the documents under /**/__extension__/** of the store.
package oracle.adf.businesseditor.model.csm;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import oracle.adf.share.ADFContext;
import oracle.mds.core.MDSSession;
import oracle.mds.lcm.api.LCMManager;
import oracle.mds.persistence.PContext;
import oracle.mds.transfer.TransferUnitList;

/**
 * Its archive holds each document under its name less the leading slash, and a .csv entry that
 * lists them. It reads and writes the documents through the ADF context's MDS session, so that an
 * import to a sandbox stays in the sandbox.
 */
public class CustomizationSetMigrationHelper {
    private static final List<String> DOCUMENTS = Collections.singletonList("/**/__extension__/**");

    /** Takes the business object documents out of an MDS archive, which this module migrates itself. */
    public static void cleanUpMDSMetadata(String mdsArchivePath) {
        File archive = new File(mdsArchivePath);
        if (archive.isFile()) {
            try {
                SortedMap<String, byte[]> entries = LCMManager.readArchive(archive);
                entries.keySet().removeIf(entry -> TransferUnitList.matches("/" + entry, DOCUMENTS));
                LCMManager.writeArchive(archive, entries);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot clean up " + mdsArchivePath, e);
            }
        }
    }

    private static PContext session() {
        return ((MDSSession)ADFContext.getCurrent().getTipMDSSessionAsObject()).getPContext();
    }

    public void exportMetadata(String archivePath, Map<String, Object[]> criteriaMap) throws Exception {
        LCMManager.exportDocuments(session(), DOCUMENTS, new File(archivePath), "Business Objects");
    }

    /**
     * Writes the archive's documents to the store; where one differs from the document it replaces,
     * their names stand in the criteria under businesseditor.CustomizationSetMigrationInfo.
     */
    public void importMetadata(String archivePath, Map<String, Object[]> criteriaMap) throws Exception {
        List<String> changed = LCMManager.importDocuments(session(), DOCUMENTS, new File(archivePath));
        if (!changed.isEmpty()) {
            criteriaMap.put("businesseditor.CustomizationSetMigrationInfo", changed.toArray());
        }
    }

    public void backupMetadata(String archivePath, Map<String, Object[]> criteriaMap) throws Exception {
        exportMetadata(archivePath, criteriaMap);
    }

    public void restoreMetadata(String archivePath, Map<String, Object[]> criteriaMap) throws Exception {
        importMetadata(archivePath, criteriaMap);
    }
}
