// Part of the applcore stand-ins: what FndCSMImpl and FndExtensionApplicationMigrator share; each migrates the documents of its namespace of the store through an archive of its own.
package oracle.apps.fnd.applcore.common;

import java.io.File;
import java.util.List;
import java.util.Map;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.CSMigratorExtension;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.mds.core.MDSSession;
import oracle.mds.lcm.api.LCMManager;
import oracle.mds.persistence.PContext;

/**
 * The archive of customization set N is CS_ADF_&lt;archive&gt;_N.jar of the folder, its backup
 * CS_ADF_&lt;archive&gt;_BACKUP.jar. The documents are read and written through the ADF context's MDS
 * session (in a sandbox where it has one). A failure marks the operation ERRORED in the record.
 */
public abstract class ApplcoreDocumentsMigrator implements CSMigrator, CSMigratorExtension {
    private final String archiveName;
    private final String subModule;

    protected ApplcoreDocumentsMigrator(String archiveName, String subModule) {
        this.archiveName = archiveName;
        this.subModule = subModule;
    }

    /** The patterns of the documents that this migrator moves for the criteria. */
    protected abstract List<String> getDocumentPatterns(Map<String, Object[]> criteriaMap);

    protected File getArchive(String pCustomizationSetLoc, Object id) {
        return new File(pCustomizationSetLoc, "CS_ADF_" + archiveName + "_" + id + ".jar");
    }

    private static PContext session() {
        return ((MDSSession)ADFContext.getCurrent().getTipMDSSessionAsObject()).getPContext();
    }

    private interface Step {
        void run() throws Exception;
    }

    private void run(Number id, String mode, Step step) {
        try {
            step.run();
        } catch (Exception e) {
            CSMigratorUtil.updateCustomizationSetStatus(id, "ADF", "ERRORED", subModule + " " + mode + " failed.",
                                                        String.valueOf(e.getMessage()), mode, false,
                                                        System.currentTimeMillis(), System.currentTimeMillis());
        }
    }

    public void exportCustomizationSet(Number id, String loc, Map<String, Object[]> criteriaMap) {
        run(id, "Export", () -> LCMManager.exportDocuments(session(), getDocumentPatterns(criteriaMap),
                                                           getArchive(loc, id), subModule));
    }

    public void importCustomizationSet(Number id, String loc, Map<String, Object[]> criteriaMap) {
        Object[] importMode = criteriaMap.get("IMPORT_MODE");
        String mode = criteriaMap.containsKey("unifiedSandboxId") && importMode != null
                      && "ImportToSandbox".equals(importMode[0]) ? "ImportSandbox" : "Import";
        run(id, mode, () -> LCMManager.importDocuments(session(), getDocumentPatterns(criteriaMap), getArchive(loc, id)));
    }

    public void prepareBackupForImport(Number id, String loc, Map<String, Object[]> criteriaMap) {
        run(id, "Import", () -> LCMManager.exportDocuments(session(), getDocumentPatterns(criteriaMap),
                                                           getArchive(loc, "BACKUP"), subModule));
    }

    public void restoreCustomizationSet(Number id, String loc, Map<String, Object[]> criteriaMap) {
        run(id, "Restore", () -> LCMManager.importDocuments(session(), getDocumentPatterns(criteriaMap),
                                                            getArchive(loc, "BACKUP")));
    }

    /** The value of a key of the criteria's vertical or horizontal map, or null. */
    protected static String extensionValue(Map<String, Object[]> criteriaMap, String kind, String key) {
        Object[] extension = criteriaMap.get(kind);
        return extension == null || extension.length == 0 ? null : ((Map<String, String>)extension[0]).get(key);
    }
}
