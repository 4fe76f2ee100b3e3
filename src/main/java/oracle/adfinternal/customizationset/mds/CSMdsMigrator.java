/*
 * Moves ADF metadata customizations between an MDS repository and a jar archive named after the
 * customization set, and records each outcome through CSMigratorUtil.updateCustomizationSetStatus
 * under the "ADF" component. The export and import methods build the archive path from the
 * location and the id and hand the transfer to CSMdsMigratorUtil. They map its Status result to a
 * status row and turn ERROR into an exception, so the method's single catch block writes the
 * ERRORED row. The backup methods put a pre-import label on the destination MDS instance. Restore
 * saves the internal customization-set documents to a separate jar, promotes a label, then imports
 * those documents back, so these steps must run in that order. The class keeps no state of its
 * own, and every public method except createBackup catches Throwable instead of throwing it to the
 * caller.
 */
package oracle.adfinternal.customizationset.mds;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;

import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.unifiedsandbox.util.SandboxUtil;
import oracle.adfinternal.customizationset.mds.util.CSMdsMigratorUtil;
import oracle.adfinternal.share.customizationset.CSMigratorInternalMDSUtil;
import oracle.mds.core.MDSInstance;
import oracle.mds.lcm.api.ExportParameters;
import oracle.mds.lcm.api.ImportParameters;
import oracle.mds.lcm.api.LCMManager;
import oracle.mds.lcm.api.TransferResults;
import oracle.mds.persistence.MetadataRepository;
import oracle.mds.persistence.MetadataStoreManagement;
import oracle.mds.versioning.persistence.MetadataStoreManagementVersionSupport;

import org.w3c.dom.Element;

/**
 * Implementation of interface oracle.adf.share.customizationset.CSMigrator This
 * class contains logic for export / import of ADF MDS artifacts.
 */
public class CSMdsMigrator implements CSMigrator {

    /**
     * export() method implementation for customization set migration of ADF MDS
     * artifacts as CS.
     * 
     * @param pCustomizationId
     *            - Customization Set Identifier
     * @param pCustomizationSetLoc
     *            - Directory the MDS archive is written to.
     * @param criteriaMap
     *            - Customization processing options, if any.
     */
    @Override
    public void exportCustomizationSet(final Number pCustomizationId, final String pCustomizationSetLoc,
        final Map<String,Object[]> criteriaMap) {

        // The initial OTHER only matters if the utility call returns something other than ERROR,
        // NO_DATA or SUCCESS; then none of the branches below match and the method ends without
        // writing any status row.
        CSMdsMigratorUtil.Status result = CSMdsMigratorUtil.Status.OTHER;

        // Every step runs inside this try, so any failure, including the exception thrown for an
        // ERROR result, ends in the catch that records ERRORED. For example, location "/tmp/cs"
        // and id 42 give the archive "/tmp/cs/CS_ADF_MDS_42.jar" on a system whose separator is
        // "/".
        try {
            // get the file destination.
            final String archiveFilePath =
                pCustomizationSetLoc + File.separator + "CS_ADF_MDS_" + pCustomizationId + ".jar";


            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet",
                "Form the MDS Archive absolute path : "+archiveFilePath);
            
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet",
                "Check if the file exists for deletion");

            // Despite the log text, an archive already at this path is not deleted; it is renamed
            // to the same path plus ".bkup", so the export writes a new file and the previous one
            // stays beside it.
            File mdsJar = new File(archiveFilePath);
            if (mdsJar.exists()) {
                CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet",
                    "Backup  the jar for new creation");
                mdsJar.renameTo(new File(archiveFilePath + ".bkup"));
            }

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet",
                "Build the export parameters");
            // The utility performs the actual MDS export into archiveFilePath; the directory and
            // the criteria map are forwarded unchanged, and its Status decides which of the
            // branches below runs.
            result = CSMdsMigratorUtil.exportCustomizationSet(pCustomizationId, archiveFilePath, pCustomizationSetLoc, criteriaMap);

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet",
                "Export operation completed.");
            
            // Converting ERROR into an exception sends it through the shared catch block, so the
            // ERRORED status row is written in one place only.
            if (result == CSMdsMigratorUtil.Status.ERROR) {
                throw new Exception
                        (CSMdsMigrator.class.getName() +
                        " exportCustomizationSet:  Metadata Services Export operation was not successful. Please check the logs for details");
            }

            // An empty export is not treated as a failure: the status stays IN_PROGRESS so the
            // rest of the customization set can continue. The same text is passed as both message
            // arguments, and both timestamps are the current time.
            if (result == CSMdsMigratorUtil.Status.NO_DATA) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                    "No data to transfer from source to compressed file for MDS export.",
                    "No data to transfer from source to compressed file for MDS export.", "Export", false,
                    System.currentTimeMillis(), System.currentTimeMillis());
            }

            // The success row also keeps the IN_PROGRESS state, because this call covers only the
            // ADF MDS part of the customization set.
            if (result == CSMdsMigratorUtil.Status.SUCCESS) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                    "Finished transfer from source to compressed file for MDS export.",
                    "Finished transfer from source to compressed file for MDS export.", "Export", false,
                    System.currentTimeMillis(), System.currentTimeMillis());
            }

        } catch (Throwable e) {
            // The throwable is passed to the logger along with its message, so the full stack
            // trace reaches the ADF log.
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigrator.class.getName(), "exportCustomizationSet",
                e.getLocalizedMessage(), e);

            // Writing the ERRORED status can fail too; the nested try keeps that second failure
            // from escaping, so this method never throws to its caller.
            try {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED",
                    "MDS Export was not successfull", e.getLocalizedMessage(), "Export", false,
                    System.currentTimeMillis(), System.currentTimeMillis());
            } catch (Throwable t) {
                // A failure of the status update itself is printed to standard error only; it is
                // not logged and not recorded anywhere else.
                t.printStackTrace();
            }
        }
    }

    
    
    /**
     * export sand box as customization
     * 
     * @param pCustomizationId
     * @param pCustomizationSetLoc
     * @param criteriaMap
     */
    public void exportSandbox(final Number pCustomizationId, final String pCustomizationSetLoc,
        final Map<String,Object[]> criteriaMap) {

        // Follows the same steps as exportCustomizationSet but calls the sandbox export in the
        // utility. Its log entries are tagged with the method name "exportCustomizationSet", so a
        // log search by that name finds both methods.
        CSMdsMigratorUtil.Status result = CSMdsMigratorUtil.Status.OTHER;

        try {
            // get the file destination.
            final String archiveFilePath = pCustomizationSetLoc + File.separator + "CS_ADF_MDS_" + pCustomizationId + ".jar";

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet",
                "Form the MDS Archive absolute path : "+archiveFilePath);
            
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet",
                "Check if the file exists for deletion");

            File mdsJar = new File(archiveFilePath);
            // As in the regular export, an archive already present is renamed to the ".bkup" path
            // rather than removed.
            if (mdsJar.exists()) {
                CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet",
                    "Backup  the jar for new creation");
                mdsJar.renameTo(new File(archiveFilePath + ".bkup"));
            }

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet",
                "Build the export parameters");
            // The sandbox variant writes to the same "CS_ADF_MDS_<id>.jar" name, so a sandbox
            // export and a regular export to the same location and id use one file.
            result = CSMdsMigratorUtil.exportSandboxAsCustomizationSet
                (pCustomizationId, archiveFilePath, pCustomizationSetLoc, criteriaMap);

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet",
                "Export operation completed.");
            
            // ERROR is rethrown here so the catch block below records the ERRORED status.
            if (result == CSMdsMigratorUtil.Status.ERROR) {
                throw new Exception(CSMdsMigrator.class.getName() +
                        " exportCustomizationSet:  Metadata Services Export operation was not successful. Please check the logs for details");
            }

            // NO_DATA keeps the customization set IN_PROGRESS, just as in the regular export.
            if (result == CSMdsMigratorUtil.Status.NO_DATA) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                    "No data to transfer from source to compressed file for MDS export.",
                    "No data to transfer from source to compressed file for MDS export.", "Export", false,
                    System.currentTimeMillis(), System.currentTimeMillis());
            }

            // The SUCCESS row uses the same message as the regular export, so the status alone
            // does not show which export ran.
            if (result == CSMdsMigratorUtil.Status.SUCCESS) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                    "Finished transfer from source to compressed file for MDS export.",
                    "Finished transfer from source to compressed file for MDS export.", "Export", false,
                    System.currentTimeMillis(), System.currentTimeMillis());
            }

        } catch (Throwable e) {
            // The throwable is passed to the logger so its stack trace is kept.
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigrator.class.getName(), "exportCustomizationSet",
                e.getLocalizedMessage(), e);

            // The nested try stops a failing status update from escaping the method.
            try {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED",
                    "MDS Export was not successfull", e.getLocalizedMessage(), "Export", false,
                    System.currentTimeMillis(), System.currentTimeMillis());
            } catch (Throwable t) {
                // A second failure here is only printed to standard error.
                t.printStackTrace();
            }
        }
    }

    /**
     * Labels the destination MDS instance, looked up with an empty application name, using
     * pCustomizationId itself as the label value passed to createPreImportLabel. Unlike the other
     * public methods, it wraps any failure in a RuntimeException, so the caller sees it.
     */
    public void createBackup(Number pCustomizationId, String pCustomizationSetLoc) {

        CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "createBackup", "Form the MDS Archive absolute path");
        final String archiveFilePath =
            pCustomizationSetLoc + File.separator + "CS_ADF_MDS_" + pCustomizationId + ".jar";

        CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "createBackup",
            "Form the MDS Archive Bkup  absolute path");

        try {
            MDSInstance mdsCurrentInstance = null;

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "createBackup",
                "Get the mds destination instance");
            // The instance key is the id followed by "DEST_CS_MDS_INSTANCE", for example
            // "42DEST_CS_MDS_INSTANCE" for id 42; the finally block releases it under the same
            // key.
            mdsCurrentInstance =
                    CSMigratorInternalMDSUtil.getRootMDSInstance(pCustomizationId + "DEST_CS_MDS_INSTANCE", "");

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "createBackup", "Take the backup");
            CSMdsMigratorUtil.createPreImportLabel(pCustomizationId, mdsCurrentInstance);
        } catch (Exception e) {
            // Checked exceptions from the lookup or the labeling are wrapped so the method
            // signature needs no throws clause.
            throw new RuntimeException(e);
        } finally {
            // The release runs even when getRootMDSInstance threw, so it can be called for a key
            // that was never obtained.
            MDSInstance.releaseInstance(pCustomizationId + "DEST_CS_MDS_INSTANCE");
        }
    }

    /**
     * import() method implementation for customization set migration of ADF MDS
     * artifacts as CS.
     * 
     * @param pCustomizationId
     *            - Customization Set Identifier
     * @param pCustomizationSetLoc
     *            - Directory the MDS archive is read from.
     * @param criteriaMap
     *            - Customization processing options, if any.
     */
    @Override
    public void importCustomizationSet(final Number pCustomizationId, final String pCustomizationSetLoc,
        final Map<String,Object[]> criteriaMap) {

        // Stays OTHER until the utility returns. If the archive is missing, the method returns
        // before this value is used.
        CSMdsMigratorUtil.Status result = CSMdsMigratorUtil.Status.OTHER;

        try {
           // The archive name matches the one the export methods write, so an import reads what an
           // export to the same location and id produced.
           CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importCustomizationSet",
            "Form the MDS Archive absolute path");
            // STEP 1: Form the File
            final String archiveFilePath =
                pCustomizationSetLoc + File.separator + "CS_ADF_MDS_" + pCustomizationId + ".jar";

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importCustomizationSet",
                "Check if the file exists for deletion");

            File mdsJar = new File(archiveFilePath);
            
            // A missing archive is not an error for this import: the set is recorded as
            // IN_PROGRESS with "No configurations to import", and the method returns, so a
            // customization set without ADF content can still go ahead.
            if (!mdsJar.exists()) {
                CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(),
                    "importCustomizationSet", archiveFilePath + " not present for import.");
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                    "No configurations to import in Metadata Store",
                    "No configurations to import in Metadata Store", "Import", false,
                    System.currentTimeMillis(), System.currentTimeMillis());
                return;
            }

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importCustomizationSet",
                "Starting the import");
            // The utility imports the jar into the MDS repository; criteriaMap is forwarded as
            // given.
            result = CSMdsMigratorUtil.importCustomizationSet(pCustomizationId, archiveFilePath, criteriaMap);

            // ERROR is logged and then rethrown so the catch block records the ERRORED status.
            if (result == CSMdsMigratorUtil.Status.ERROR) {
                CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importCustomizationSet",
                    "Import operation not completed.");
            
                throw new Exception(
                    CSMdsMigrator.class.getName() +
                    " importCustomizationSet:  Metadata Services Import operation was not successful. Please check the logs for details. ");
            }
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importCustomizationSet",
                "Import operation completed.");
            // This "Finished" row is written for every result that is not ERROR, including NO_DATA
            // and OTHER, before the more specific branch below. For example, NO_DATA produces
            // "Finished…" followed by "No data…", and SUCCESS writes the same "Finished…" message
            // twice.
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                "Finished transfer from archive to server for MDS import.",
                "Finished transfer from archive to server for MDS import.", "Import", false,
                System.currentTimeMillis(), System.currentTimeMillis());

            // The second update matches only NO_DATA or SUCCESS; an OTHER result leaves just the
            // general row above.
            if (result == CSMdsMigratorUtil.Status.NO_DATA) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                    "No data to transfer for MDS import.", "No data to transfer for MDS import.",
                    "Import", false, System.currentTimeMillis(), System.currentTimeMillis());
            } else if (result == CSMdsMigratorUtil.Status.SUCCESS) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                    "Finished transfer from archive to server for MDS import.",
                    "Finished transfer from archive to server for MDS import.", "Import", false,
                    System.currentTimeMillis(), System.currentTimeMillis());
            }

        } catch (Throwable e) {
            // Logged with the throwable so the stack trace is kept.
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigrator.class.getName(), "importCustomizationSet",
                e.getLocalizedMessage(), e);
            try {
                
                // The ERRORED row uses the exception message as its detail text, and the nested
                // try keeps a failing update from escaping.
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED",
                    "Transfer failed. Check logs for details.", e.getLocalizedMessage(), "Import",
                    false, System.currentTimeMillis(), System.currentTimeMillis());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void exportInternalCSMDocs(Number pCustomizationId, String pCustomizationSetLoc) {
        try {
            // STEP 1: Form the File
            String archiveFilePath =
                pCustomizationSetLoc + File.separator + "CSM_Internal_" + pCustomizationId + ".jar";

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportInternalCSMDocs",
                "Form the MDS Archive absolute path : "+archiveFilePath);
            
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportInternalCSMDocs",
                "Check if the file exists for deletion");

            // An existing internal jar is renamed to the ".bkup" path so the export starts with no
            // file at this path.
            File mdsJar = new File(archiveFilePath);
            if (mdsJar.exists()) {
                CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportInternalCSMDocs",
                    "Backup  the jar for new creation");
                mdsJar.renameTo(new File(archiveFilePath + ".bkup"));
            }
                        
            CSMigratorUtil.logInfo
                (CSMdsMigrator.class.getName(), "exportInternalCSMDocs", "Do the transfer");

            // The builder is created with the target archive path; the document filter is added
            // next, then build() produces the parameters.
            ExportParameters.Builder builder = new ExportParameters.Builder(archiveFilePath);
            // step 2: add the criteria.
            ExportParameters exportParam =
                builder.withDocs(new String[] { "/oracle/adf/share/customizationsets/*" }).build();
            /*
     * EXPORT to JAR file.
     */
            LCMManager lcmManager = LCMManager.getInstance();
            // The export goes through the shared LCMManager instance and returns TransferResults
            // instead of throwing for each document.
            TransferResults results = lcmManager.exportMetadata(exportParam);

            // processAndLogResults turns the transfer results into log output.
            CSMdsMigratorUtil.processAndLogResults(results, "Export");
        } catch (Throwable e) {
            // Any failure is logged with its stack trace and then rethrown as RuntimeException, so
            // restoreCustomizationSet's catch records ERRORED and the label promotion after this
            // call does not run.
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigrator.class.getName(),
                "exportInternalCSMDocs", e.getLocalizedMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Imports "CSM_Internal_<id>.jar" back into MDS and then deletes it. A missing jar is an error
     * here, unlike in importCustomizationSet, because restoreCustomizationSet writes this file
     * just before.
     */
    private void importInternalCSMDocs(Number pCustomizationId,
                                       String pCustomizationSetLoc) {
        try {
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importInternalCSMDocs",
                "Form the MDS Archive absolute path");
            // STEP 1: Form the File
            String archiveFilePath =
                pCustomizationSetLoc + File.separator + "CSM_Internal_" + pCustomizationId + ".jar";

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importCustomizationSet",
                "Form the MDS Archive Bkup  absolute path");

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importInternalCSMDocs",
                "Check if the file exists for deletion");

            File mdsJar = new File(archiveFilePath);

            // The exception thrown here is caught by this method's own catch and leaves it wrapped
            // in a RuntimeException.
            if (!mdsJar.exists()) {
                CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(),
                    "importInternalCSMDocs", archiveFilePath + " not present for import.");
                throw new Exception(archiveFilePath + " not present for import.");
            }

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importInternalCSMDocs",
                "Get the source mds archive instnace");
          
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importInternalCSMDocs",
                "Do the transfer");
            LCMManager lcmManager = LCMManager.getInstance();

            // The import parameters for this archive come from the utility, the same helper class
            // that handles the other MDS transfers.
            ImportParameters importParams =
                CSMdsMigratorUtil.getImportParameters(archiveFilePath);

            // importMetadata runs through the same LCMManager singleton used by the export.
            TransferResults results = lcmManager.importMetadata(importParams);

            CSMdsMigratorUtil.processAndLogResults(results, "Import");
            
            // The jar is deleted only after the import and the result processing finish without
            // throwing; on any failure the file stays in the customization-set location.
            File csmInternalZip = new File(archiveFilePath);
            if (csmInternalZip.exists()){
                csmInternalZip.delete();
            }

        } catch (Throwable e) {
            // Only the message is logged here, without the throwable, before the failure is
            // rethrown as RuntimeException to the caller.
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigrator.class.getName(),
                "importInternalCSMDocs", e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }


    @Override
    public void restoreCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc,
        final Map<String,Object[]> criteriaMap) {
        
        // These are declared outside the try but only used inside it.
        Map<String, String> dbStoreMap = null;
        MetadataRepository metadataRepository = null; 
        MetadataStoreManagement mdsMgmt = null;
        MetadataStoreManagementVersionSupport msmv = null;
        
        try {
            
            // The offset from the criteria map is later combined with the id by getMDSFileId to
            // pick the label to promote.
            final int offset = CSMigratorUtil.getOffsetFromCriteriaMap(criteriaMap);
            // The application name selects whose ADF configuration is read in the next step.
            final String depAppName = CSMdsMigratorUtil.getCurrentApplicationName(criteriaMap);
            
            /* 1. get the ADFConfig XML (get the bean through MBean server) .*/
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "restoreCustomizationSet",
                "get the ADFContext XML from ADFConfig Mbeans");
            // The configuration XML is read for the deployed application; the metadata store and
            // partition are then taken from it.
            String adfConfigXmlStr = CSMigratorInternalMDSUtil.getCurrentADFConfigXML(depAppName);
            
            // Each missing prerequisite in this chain logs a severe message and returns without
            // writing any status row, so the customization-set status is left as it was.
            if (adfConfigXmlStr == null) {
                CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(),
                    "restoreCustomizationSet", "Label cannot be restored: adfConfigXmlStr is null");
                return;
            }
            
            //2. Parse ADFConfig XML.
            Element metadataStore = CSMigratorInternalMDSUtil.getMetadataStoreElement(adfConfigXmlStr);
            
            // Without a metadata-store element there is nothing to build the store map from.
            if (metadataStore == null) {
                CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(),
                    "restoreCustomizationSet", "Label cannot be restored: metadataStore is null");
                return;
            }
            
            //3. Get the partition name.
            dbStoreMap = CSMdsMigratorUtil.getDbStoreMap(metadataStore);

            // A null or empty map ends the restore; the log message reports it as a missing
            // partition name.
            if (dbStoreMap == null || dbStoreMap.isEmpty()) {
                CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(),
                    "restoreCustomizationSet", "Label cannot be restored: partitionName is null");
                return;
            }

            // The partition name is read from the "partition-name" key of the store map; it may be
            // null if that key is absent.
            String partitionName = dbStoreMap.get("partition-name");

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "restoreCustomizationSet",
                "Partition Name: " + partitionName);

            // 4. initiate the destination MDS, if present.
            metadataRepository = CSMdsMigratorUtil.getMetadatStoreRepoFromMap(dbStoreMap);

            // The repository is built from the same store map that supplied the partition name.
            if (metadataRepository == null) {
                CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(),
                    "restoreCustomizationSet", "Label cannot be restored: MetadataRepository is null");
                return;    
            }
                

            // The management object is looked up for this partition only.
            mdsMgmt = metadataRepository.getMetadataStoreManagement(partitionName);
            
            if (mdsMgmt == null) {
                CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(),
                    "restoreCustomizationSet", "Label cannot be restored: MetadataStoreManagement is null");
                return;
            }
                            
            // Version support is needed because labels are promoted through it.
            msmv = mdsMgmt.getVersionSupport();
            
            // This is the last check; past this point the restore changes the repository.
            if (msmv == null) {
                CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(),
                    "restoreCustomizationSet", "Label cannot be restored: MetadataStoreManagementVersionSupport is null");
                return;
            }
            
            // 4. save the CSM baseline meta data.
            this.exportInternalCSMDocs(pCustomizationId, pCustomizationSetLoc);
            
            // The version id is derived from the id, the offset and the operation "Restore", and
            // its toString() is the label name, for example 1057 gives "1057". The internal
            // documents were exported before the promotion and are imported after it, so changing
            // this order would lose their current content.
            Number versionID = CSMigratorUtil.getMDSFileId(pCustomizationId,offset, "Restore");
            
            // the label is passed on as the string form of the version id
            msmv.promoteLabel(versionID.toString());
            
            //4. restore the CSM internal data.
            this.importInternalCSMDocs(pCustomizationId,pCustomizationSetLoc);  
            
            
        } catch (Throwable e) {
            // Only the message is logged, without the stack trace. If promoteLabel succeeded and
            // the internal import then failed, the label stays promoted and only the ERRORED row
            // records the failure.
            CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(),
                "restoreCustomizationSet", e.getLocalizedMessage());
            try {
             
                // The status update is guarded so that a second failure cannot escape the restore.
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED",
                    "MDS Restore failed. Check logs for details.", e.getLocalizedMessage(), "Restore",
                    false, System.currentTimeMillis(), System.currentTimeMillis());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void abortExportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc,
        final Map<String,Object[]> criteriaMap) {
    }

    public void abortImportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc,
        final Map<String,Object[]> criteriaMap) {
    }

    /**
     * Puts a pre-import label on the deployed application's destination MDS instance, using a
     * version id derived from the id, the criteria-map offset and the operation "Import". Failures
     * are recorded as ERRORED and are not rethrown.
     */
    @Override
    public void prepareBackupForImport(Number pCustomizationId, String pCustomizationSetLoc,
        final Map<String,Object[]> criteriaMap) {

        MDSInstance mdsCurrentInstance = null;
        
        try {
            
            // get offset from the criteria map.
            final int offset = CSMigratorUtil.getOffsetFromCriteriaMap(criteriaMap);
            
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "prepareBackupForImport",
                "Form the MDS Archive Bkup  absolute path");

            String depAppName = CSMdsMigratorUtil.getCurrentApplicationName(criteriaMap);

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "prepareBackupForImport",
                "Get the mds destination instance");
            // Same instance key pattern as createBackup, but the lookup uses the application name
            // from the criteria map instead of an empty string.
            mdsCurrentInstance =
                    CSMigratorInternalMDSUtil.getRootMDSInstance(pCustomizationId + "DEST_CS_MDS_INSTANCE", depAppName);

            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "prepareBackupForImport",
                "Take the backup");
            // The label value is the derived version id, whereas createBackup passes the
            // customization id itself.
            Number versionID = CSMigratorUtil.getMDSFileId(pCustomizationId,offset,"Import");
            CSMdsMigratorUtil.createPreImportLabel(versionID, mdsCurrentInstance);
        } catch (Throwable e) {
            // Only the exception message is logged here, not its stack trace.
            CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(),
                "prepareBackupForImport", e.getLocalizedMessage());
            try {
              
                // The nested try keeps a failing status update from replacing the original error.
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED",
                    "MDS backup failed. Check logs for details.", e.getLocalizedMessage(), "Import",
                    false, System.currentTimeMillis(), System.currentTimeMillis());
            } catch (Throwable t) {
                t.printStackTrace();
            }

        } finally {
            // The instance is released only if the lookup returned one, so a failed lookup skips
            // the release.
            if (mdsCurrentInstance != null) {
                MDSInstance.releaseInstance(pCustomizationId + "DEST_CS_MDS_INSTANCE");

            }
        }

    }


    /**
     * importCustomizationSetToSandbox() method implementation for customization
     * set migration of ADF MDS artifacts as CS to the destination sandbox in pSource current
     * only represents location is supported.
     *
     * @param pCustomizationId - Customization Set Identifier
     * @param pCustomizationSetLoc - Customization Set file zip location
     * @param criteriaMap - Customization processing options, if any.
     * @param usbSandboxId - Sandbox identifier
     */
    public void importCustomizationSetToSandbox(Number pCustomizationId, String pCustomizationSetLoc,
        final Map<String,Object[]> criteriaMap, String usbSandboxId) {

        // Holds the utility's result; it is compared only after a sandbox name has been resolved.
        CSMdsMigratorUtil.Status importStatus = CSMdsMigratorUtil.Status.OTHER;

        try {
            
           CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importCustomizationSet",
            "Form the MDS Archive absolute path");
            // STEP 1: Form the File
            final String archiveFilePath =
                pCustomizationSetLoc + File.separator + "CS_ADF_MDS_" + pCustomizationId + ".jar";

            SandboxSupport.getInstance().getSandbox(usbSandboxId);
            
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importCustomizationSet",
                "Check if the file exists for deletion");

            File mdsJar = new File(archiveFilePath);

            // A missing archive is recorded as IN_PROGRESS under "ImportSandbox", and the method
            // returns before any sandbox lookup by name.
            if (!mdsJar.exists()) {
                CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(),
                    "importCustomizationSet", archiveFilePath + " not present for import.");
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                    "No configurations to import in Metadata Store",
                    "No configurations to import in Metadata Store", "ImportSandbox", false,
                    System.currentTimeMillis(), System.currentTimeMillis());
                return;
            } 

            // The "Starting" row is written before the sandbox name is resolved, so a missing
            // sandbox shows this row followed by ERRORED.
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                "Starting transfer from archive to server for MDS (LCM) import to sandbox.",
                "Starting transfer from archive to server for MDS (LCM) import to sandbox.",
                "ImportSandbox", false, System.currentTimeMillis(), System.currentTimeMillis());
        
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet",
                "Starting Import operation using LCM.");
            
            String curMdsSandboxName = null;
            // A null id or one that is blank after trimming skips the lookup. For example, "  "
            // trims to "", curMdsSandboxName stays null, and the exception below records ERRORED.
            if (usbSandboxId != null && !"".equals(usbSandboxId.trim())) { //passed by user
                //get MDS namespace for passed down USB name
                curMdsSandboxName = SandboxUtil.getMDSSandboxName(usbSandboxId);
            }
            
            // The import targets the MDS sandbox name mapped from the unified sandbox id, not the
            // id itself.
            if (curMdsSandboxName != null) {
                importStatus = CSMdsMigratorUtil.importCustomizationSetSandbox
                        (pCustomizationId, archiveFilePath, criteriaMap, curMdsSandboxName);
            } else {
                throw new Exception("No Metadata Services sandbox for the unified sandbox: " + usbSandboxId);
            }
            
            // ERROR becomes an exception, so the catch block records ERRORED with operation
            // "ImportSandbox".
            if (importStatus == CSMdsMigratorUtil.Status.ERROR) {
                CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importCustomizationSet",
                    "Import operation not completed.");
            
                throw new Exception(
                    CSMdsMigrator.class.getName() +
                    " importCustomizationSet:  Metadata Services Import operation was not successful. Please check the logs for details. ");
            }
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "importCustomizationSet",
                "Import operation completed.");
            
            // As in importCustomizationSet, this general row is written for every result that is
            // not ERROR, before the NO_DATA or SUCCESS row below.
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                "Finished transfer from archive to server for MDS import to sandbox.",
                "Finished transfer from archive to server for MDS import to sandbox.", "ImportSandbox", false,
                System.currentTimeMillis(), System.currentTimeMillis());

            // NO_DATA and SUCCESS add a second row; OTHER leaves only the general row above.
            if (importStatus == CSMdsMigratorUtil.Status.NO_DATA) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                    "No data to transfer for MDS import.", "No data to transfer for MDS import.",
                    "ImportSandbox", false, System.currentTimeMillis(), System.currentTimeMillis());
            } else if (importStatus == CSMdsMigratorUtil.Status.SUCCESS) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                    "Finished transfer from archive to server for MDS import.",
                    "Finished transfer from archive to server for MDS import.", "ImportSandbox",
                    false, System.currentTimeMillis(), System.currentTimeMillis());
            }

        } catch (Throwable e) {
            // Logged with the throwable so the stack trace is kept.
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigrator.class.getName(),
                "importCustomizationSet", e.getLocalizedMessage(), e);
            try {
           
                // The ERRORED row carries the exception message; the nested try keeps a failing
                // update from escaping.
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED",
                    "Transfer failed. Check logs for details.", e.getLocalizedMessage(),
                    "ImportSandbox", false, System.currentTimeMillis(), System.currentTimeMillis());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

}
