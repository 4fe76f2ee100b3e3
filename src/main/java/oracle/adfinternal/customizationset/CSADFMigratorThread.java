/*
 * Runs one ADF customization-set migration operation on a background daemon thread: export,
 * import, restore, backup before import, abort or validate, chosen by the mode string given to the
 * constructor. run() first builds a fresh ADFContext and binds the MDS session to the Site or
 * Industry customization layer (and, for sandbox imports, to a sandbox branch). It then dispatches
 * to the matching public method and finally puts the caller's context back. Each operation drives
 * the MDS, JEDI (CustomizationSetMigrationHelper) and, when the appsMode system property is
 * "true", applcore migrators in a fixed order, calling checkStatus between steps so an error or
 * abort recorded in the shared status store stops the chain. Export bundles the module jars and a
 * merged CSV into an outer CS_ADF_<id>.jar, and import, restore and validate unpack such an outer
 * jar into the same folder first.
 */
package oracle.adfinternal.customizationset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.adf.businesseditor.model.csm.CustomizationSetMigrationHelper;
import oracle.adf.share.ADFContext;
import oracle.adf.share.common.ClassUtils;
import oracle.adf.share.config.ConfigUtils;
import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.mds.ADFSessionOptions;
import oracle.adf.share.mds.SessionOptionsFactory;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adfinternal.customizationset.mds.CSMdsMigrator;
import oracle.adfinternal.customizationset.mds.util.CSMdsMigratorUtil;
import oracle.adfinternal.customizationset.util.CSADFMigratorUtil;
import oracle.mds.core.ConcurrentMOChangeException;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.ValidationException;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.InvalidReferenceException;
import oracle.mds.naming.InvalidReferenceTypeException;

/**
 * One instance carries one operation: the constructor fields are read only by run(), while the
 * public CSMigrator methods take their inputs as parameters and can also be called directly on the
 * caller's thread without starting this thread.
 */
public class CSADFMigratorThread extends Thread implements CSMigrator {

  /**
   * Passed to every status update and used to build every file name, e.g. id 42 gives
   * CS_ADF_42.jar and CS_ADF_JEDI_42.jar.
   */
  private Number   customizationId;
  /**
   * Folder that holds the outer jar, the module jars and the CSV files; all reads and writes
   * resolve names against it.
   */
  private String   customizationSetLoc;
  /**
   * Option name to value array. The code reads only element 0 of keys such as "unifiedSandboxId",
   * "IMPORT_MODE" and "sandboxId", while "horizontal" and "sandboxExport" count only by being
   * present with at least one element.
   */
  private Map<String, Object[]> criteriaMap;
  /**
   * Compared exactly and case-sensitively in run(); a value matching none of the seven names still
   * sets up and resets the context but runs no operation.
   */
  private String mode;
  
  /**
   * SUCCESS when an operation's steps all returned, EXCEPTION once its catch block has recorded a
   * failure, and OTHER when neither happened; the finally blocks turn OTHER into an ERRORED (or,
   * for aborts, ABORTED) status and add nothing for EXCEPTION.
   */
  private enum Status {SUCCESS, EXCEPTION, OTHER}
  /**
   * Chosen from the criteria map by each public operation: HORIZONTAL when "horizontal" has
   * values, SANDBOX for export when "sandboxExport" and "sandboxId" both have values, NORMAL
   * otherwise; it picks which modules run and which jars go into the outer zip.
   */
  private enum TransferContext {NORMAL, VERTICAL, HORIZONTAL,SANDBOX}
  /**
   * Stores the arguments as given; the map is shared with the caller, and later steps such as JEDI
   * import may read keys from it after earlier steps ran.
   */
  public CSADFMigratorThread(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> pCriteriaMap,String pMode){
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"CSADFMigratorThread","Thread constructor for: " + pCustomizationId);
    this.customizationId = pCustomizationId;
    this.customizationSetLoc = pCustomizationSetLoc;
    this.criteriaMap = pCriteriaMap;
    this.mode = pMode;
    // Daemon status must be set before start(), since Thread.setDaemon throws
    // IllegalThreadStateException on a live thread; as a daemon, a running migration does not keep
    // the JVM from exiting.
    this.setDaemon(true);
  }


  /**
   * Sets up the ADF and MDS context for this thread, dispatches on mode, and always restores the
   * previous ADFContext in the finally block. The public operations catch their own failures, so
   * what reaches the outer catch is mostly a setup failure, which is logged and rethrown as a
   * RuntimeException that ends the thread.
   */
  @Override
  public void run() {
    ADFContext oldContext = null;
    try {
      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"run", "Store the old ADF Context");
      // initADFContext with all-null arguments installs a new context for this thread and returns
      // the one it replaced, which the finally block hands back to resetADFContext.
      oldContext = ADFContext.initADFContext(null, null, null, null);
      ADFContext adfContext  = ADFContext.getCurrent();
      SessionOptionsFactory factory = null;
      
      String usbSandboxId =  null;
      String importModeStr = null;
      String importMode = null;
      
      // The sandbox id and import mode are read only when "unifiedSandboxId" is present.
      // importMode becomes "ImportSandbox" only for IMPORT_MODE "ImportToSandbox"; for example
      // {unifiedSandboxId:["sb1"], IMPORT_MODE:["ImportToMainLine"]} leaves importMode null, so
      // the session below is not bound to a sandbox.
      if (criteriaMap != null && criteriaMap.containsKey("unifiedSandboxId")) { 
        Object[] csmSandboxIdArray   = criteriaMap.get("unifiedSandboxId");
        if ( csmSandboxIdArray != null ){
            // Only the first element is used; a value that is not a String throws
            // ClassCastException, which ends up in the outer catch.
            usbSandboxId = (String)csmSandboxIdArray[0];
        }
         Object[] importModeStrArray   = criteriaMap.get("IMPORT_MODE");
         if ( importModeStrArray != null ){
             importModeStr = (String)importModeStrArray[0];
         }
         
         if( "ImportToSandbox".equals(importModeStr)) {
          importMode = "ImportSandbox"; 
        } 
      }
    

      //SetMDS context
      boolean isVerticalMode = false;
      // A failure to read the profile option is only logged, and isVerticalMode stays false, so
      // the Site layer is used.
      try {
        String appDevMode = CSADFMigratorUtil.getProfileOptionFromSession("ORA_FND_APP_DEV_MODE");
        // Only the exact value "VERTICAL" selects the Industry layer; any other value, or null,
        // keeps the Site layer.
        if(appDevMode != null && "VERTICAL".equals(appDevMode))
          isVerticalMode = true;
      } catch (Exception e) {
        CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "run",e.getLocalizedMessage());
      }
      // Two ways to pin the edit layer: with ADF session options enabled, the current
      // ADFSessionOptions are changed in place; otherwise a session-options factory class chosen
      // by layer is installed on the context.
      if (ConfigUtils.isADFSOEnabled()) {
          //In vertical mode the edit session uses the Industry CC layer, otherwise the Site CC layer
            ADFSessionOptions sessionOpt = (ADFSessionOptions) adfContext.getCurrentADFSessionOptions();
            String custClassName = isVerticalMode ?"oracle.apps.fnd.applcore.customization.IndustryCC" : "oracle.apps.fnd.applcore.customization.SiteCC";
          // If sandbox mode set sandbox id to SessionOptions 
          if ( usbSandboxId != null && importMode != null ){
            SandboxSupport  sandboxSupport = SandboxSupport.getInstance();
            // Looks up the unified sandbox by the id from the criteria map; when no sandbox is
            // found, sandboxObj is null and a null MDS branch id is passed to setSandboxName.
            Sandbox sandboxObj = sandboxSupport.getSandbox(usbSandboxId);   
            // Maps the unified sandbox to its branch in the MDS common repository, the same
            // repository id that startSandboxExport matches.
            String mdsSandboxId = sandboxObj == null ? null : sandboxObj.getRepositoryBranchId("oracle.adf.unifiedsandbox.repository.MdsCommonRepository");
            sessionOpt.setSandboxName( mdsSandboxId,20) ;
          }
            // Edit mode and a customization class list trimmed to one class make the session write
            // customizations only at the chosen Site or Industry layer.
            sessionOpt.setMode(ADFSessionOptions.Mode.EDIT,20);
            sessionOpt.trimCustClassListTo(custClassName, 20);  
            // Called after the options are set, so the tip MDS session it obtains sees them; the
            // returned object is not kept.
            adfContext.getTipMDSSessionAsObject(); 
      } else {
        String FACTORY_CLASS = null;             
        if(isVerticalMode)
          FACTORY_CLASS = "oracle.apps.fnd.applcore.common.mds.ApplCoreIndustrySessionOptionsFactoryImpl";
         else 
         FACTORY_CLASS = "oracle.apps.fnd.applcore.common.mds.ApplCoreSiteSessionOptionsFactoryImpl";
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(), "run", "FACTORY_CLASS Used to set CC layer " + FACTORY_CLASS);
        try {
          // Any failure to load or instantiate the factory is logged below and leaves factory
          // null.
          Class factoryClass = ClassUtils.forName(FACTORY_CLASS);
          if (factoryClass != null){
            Object factoryInstance = factoryClass.newInstance();
            if (factoryInstance != null){
              factory = (SessionOptionsFactory)factoryInstance;
            }
          }
        } catch (Exception e){
          CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "run", "Exception in instantiating factory class " + FACTORY_CLASS + " Excep " + e);
        }
        // With no factory, the operation still runs, using whatever session the context provides
        // by default, after the failure is logged.
        if ( factory != null ){
          ConfigUtils.setSessionOptionsFactory(adfContext, factory);
          adfContext.getTipMDSSessionAsObject();
        } else { 
          CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "run", "Factory is null factory class" + FACTORY_CLASS );
        }
      }

      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"run","Thread running in mode: " + mode);
        
      // The mode checks are separate ifs rather than else-if; since the seven strings differ, at
      // most one branch runs.
      if ("Export".equals(mode)) {
        exportCustomizationSet(customizationId, customizationSetLoc, criteriaMap);
      }
      
      if ("Import".equals(mode)) {
        importCustomizationSet(customizationId, customizationSetLoc, criteriaMap);
      }
      
      if ("Restore".equals(mode)) {
        restoreCustomizationSet(customizationId, customizationSetLoc, criteriaMap);
      }
       
      if ("BackupForImport".equals(mode)) {
        backupForImportCustomizationSet(customizationId, customizationSetLoc, criteriaMap);
      }
      
      if ("Abort_Import".equals(mode)) {
        abortImportCustomizationSet(customizationId, customizationSetLoc, criteriaMap);
      }
      
      if ("Abort_Export".equals(mode)) {
        abortExportCustomizationSet(customizationId, customizationSetLoc, criteriaMap);
      }
      
      if ("Validate".equals(mode)) {
        validateCustomizationSet(customizationId, customizationSetLoc, criteriaMap);
      }
    } catch (Exception e) {
      CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "run", e.getLocalizedMessage());
      throw new RuntimeException(e);
    } finally {
      String msg = "Reset to initial context";
      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"run",msg);
      // Runs on success and failure alike so the thread leaves with the context it started with.
      ADFContext.resetADFContext(oldContext);
    }
    
  }

  /**
   * Unpacks the outer jar into pCustomizationSetLoc: CS_ADF_BACKUP.jar for a restore,
   * CS_ADF_<id>.jar otherwise, e.g. id 42 and folder /tmp/cs read /tmp/cs/CS_ADF_42.jar. Existing
   * files with the same names are overwritten. A missing jar makes the ZipFile constructor throw
   * IOException, which the calling operation records as a failure.
   */
  private void extractOuterZip(Number pCustomizationId, String pCustomizationSetLoc, boolean isRestore) throws IOException {
    String zipFileStr = null;
    String msg = "Extracting outer zip..";
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"extractOuterZip",msg);
    if (isRestore){
      zipFileStr = pCustomizationSetLoc + File.separator + "CS_ADF_BACKUP.jar";
    } else {
         zipFileStr = pCustomizationSetLoc + File.separator  + "CS_ADF_" + pCustomizationId + ".jar";
    }
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"extractOuterZip","Zip file : " + zipFileStr);
    ZipFile zipFile = new ZipFile(zipFileStr);
    Enumeration entries = zipFile.entries();
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"extractOuterZip","Unzipping....");
    // Canonical form with a trailing separator makes the prefix test below exact: with destination
    // /tmp/cs/, an entry resolving to /tmp/cs2/x does not match, while /tmp/cs/x does.
    String destDirPath = new File(pCustomizationSetLoc).getCanonicalPath();
    if (!destDirPath.endsWith(File.separator)) {
      destDirPath = destDirPath + File.separator;
    }
    while(entries.hasMoreElements()){
      ZipEntry entry = (ZipEntry)entries.nextElement();
      String fileName = entry.getName() ;   
      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"extractOuterZip","File: " + fileName);
      File destFilePath = new File(pCustomizationSetLoc, fileName);
      // Reject entries that would be written outside the target directory
      if (!destFilePath.getCanonicalPath().startsWith(destDirPath)) {
        zipFile.close();
        throw new IOException("Zip entry outside of target directory: " + fileName);
      }
      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"extractOuterZip","Create directory if required");
      // Parent folders are made before the directory check, so a directory entry gets only its
      // parent created, and a nested file creates all its folders itself.
      destFilePath.getParentFile().mkdirs();

      if(entry.isDirectory()){
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"extractOuterZip","if the entry is directory, leave it.");
        continue;
      }

      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"extractOuterZip","Get the InputStream for current entry of the zip file");
      BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
      byte[] buffer = new byte[1024];
      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"extractOuterZip","Get the InputStream for current entry of the zip file");
      FileOutputStream fos = new FileOutputStream(destFilePath);
      BufferedOutputStream bos = new BufferedOutputStream(fos,1024);
      int b;
      // Copies the entry in 1024-byte chunks until read returns -1 at the end of the entry.
      while((b = bis.read(buffer, 0, 1024)) != -1){
        bos.write(buffer, 0, b);
      }
      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"extractOuterZip","Flush the output stream and close it.");
      // Each entry's streams are flushed and closed before the next entry, so only one output file
      // is open at a time.
      bos.flush();
      bos.close();
      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"extractOuterZip","Close the input stream.");
      bis.close();
    }
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"extractOuterZip","Unzip completed...closing zip connection");
    // Closing the ZipFile after the loop releases the archive once all entries have been written.
    zipFile.close();
  }
  
  /**
   * Bundles the module backups into CS_ADF_BACKUP.jar, the file extractOuterZip reads for a
   * restore. CS_ADF_JEDI_BACKUP.jar is included only for the NORMAL context, and
   * CS_ADF_EXT_BACKUP.jar whenever it exists. Entries are stored under their bare file names so
   * extraction puts them straight back into the folder.
   */
  private void createOuterADFBackupZip(String pCustomizationSetLoc, Number pCustomizationSetId, TransferContext tContext) throws Exception {
    FileOutputStream fout = null;
    ZipOutputStream zout = null;
    FileInputStream fin = null;
    String msg = "Creating the ADF outer zip.";
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFZip",msg);
    try {
        String zipFileStr = pCustomizationSetLoc + File.separator + "CS_ADF_BACKUP.jar" ;
        File zipFile = new File(zipFileStr);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFBackupZip", "Creating ZIP: " + zipFileStr);

        List<String> fileNameList = new ArrayList<String>();
        // Horizontal backups skip the JEDI step in startHorizontalBackup, so only NORMAL looks for
        // a JEDI backup jar.
        if (TransferContext.NORMAL.equals(tContext) && new File(pCustomizationSetLoc + File.separator + "CS_ADF_JEDI_BACKUP.jar").exists()) {
            fileNameList.add("CS_ADF_JEDI_BACKUP.jar");
        }
        if(new File(pCustomizationSetLoc + File.separator + "CS_ADF_EXT_BACKUP.jar").exists()){
            fileNameList.add("CS_ADF_EXT_BACKUP.jar");
        }
        
        // This return happens before the delete below, so when neither backup jar exists, any
        // earlier CS_ADF_BACKUP.jar is kept unchanged.
        if (fileNameList.size() <= 0) {
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFBackupZip", "No Backup File to zip");
            return ;
        }
        
        // The previous bundle is removed only once there is at least one file to put into the new
        // one.
        if (zipFile.exists()){
          zipFile.delete();
        }

        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFBackupZip", "Create the outer zip file output stream");
        fout = new FileOutputStream(zipFileStr);
        
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFBackupZip", "Create the zip output stream");
        zout = new ZipOutputStream(fout);

        byte[] buffer = new byte[1024];

        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFBackupZip", "Iterate through the module jars try");
        // Each file is copied in 1024-byte chunks into its own entry; the loop stops when read
        // returns -1.
        for(String sourceFile : fileNameList){
          File srcFile = new File(pCustomizationSetLoc + File.separator + sourceFile);
          if (srcFile.exists() == false){
              continue ;
          }
          CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFBackupZip", "Create the file input stream for the module jar");
          fin = new FileInputStream(pCustomizationSetLoc + File.separator + sourceFile);
          // The entry name is the bare file name, matching what extractOuterZip and startRestore
          // expect to find in the folder.
          zout.putNextEntry(new ZipEntry(sourceFile));
          int length = -1;
          CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFBackupZip", "Write to zip");
          length = fin.read(buffer);
          while(length > 0){
            zout.write(buffer, 0, length);
            length = fin.read(buffer);
          }
          if (zout != null) {
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFBackupZip", "Close Zip Entry");
            zout.closeEntry();
          }
          if (fin != null) {
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFBackupZip", "Close File Input");
            fin.close();
          }

        }
    } catch (Exception e) {
        // Logged and rethrown so startBackup fails and backupForImportCustomizationSet records the
        // error status.
        CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "generateCSMDSObject", e.getLocalizedMessage());
        throw e;
    } finally {
      // Closing the ZipOutputStream writes the zip's central directory, so it is closed before the
      // file stream underneath it.
      if (zout != null) {
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFBackupZip", "Close Zip output");
        zout.close();
      }
      if (fout != null) {
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFBackupZip", "Close File Output");
        fout.close();
      }
    }
  }

  /**
   * Chooses the NORMAL or HORIZONTAL backup from the criteria map, runs it, and turns the outcome
   * into a status row for the "Import" operation: BACKUP_DONE on success, ABORTED on an interrupt
   * or abort request, ERRORED otherwise. It reports failures only through the status store and
   * logs, never by throwing.
   */
  public void backupForImportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
    Status status = Status.OTHER;
    TransferContext tContext = TransferContext.NORMAL;
    try {
        try {
            // A null or empty map keeps the NORMAL backup.
            if (criteriaMap != null && !criteriaMap.isEmpty()) {
                Object[] listOfObjects = criteriaMap.get("horizontal");
                
                if (listOfObjects != null && listOfObjects.length > 0) {
                    tContext = TransferContext.HORIZONTAL;
                }
            }
            
            if (tContext.equals(TransferContext.NORMAL )){
                startBackup(pCustomizationId, pCustomizationSetLoc, criteriaMap);
            }else if (tContext.equals(TransferContext.HORIZONTAL)){
                startHorizontalBackup(pCustomizationId, pCustomizationSetLoc, criteriaMap);
            }
            
            status = Status.SUCCESS;
        } catch (Throwable e) {
            e.printStackTrace();
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "backupForImportCustomizationSet", e.getLocalizedMessage());
            try {
                // An abort is recognised either from an InterruptedException or from the message
                // "ABORT_IN_PROGRESS" that checkStatus throws when the stored status shows an
                // abort request. The interrupt flag is set again so later code on this thread can
                // still see it.
                if (e instanceof InterruptedException || "ABORT_IN_PROGRESS".equals(e.getMessage())) {
                    Thread.currentThread().interrupt();
                    CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(),"backupForImportCustomizationSet", "Interrupted via Interrupted Exception");
                    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ABORTED", 
                            "Oracle Application Development Framework (ADF) migration backup canceled.", "Oracle Application Development Framework (ADF) migration backup canceled.", 
                            "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
                  }else{
                      CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED", "Exception Occurred during ADF backup" ,
                              e.getLocalizedMessage(), "Import",false, System.currentTimeMillis(),System.currentTimeMillis());                            
                  }
                // EXCEPTION is set only after a status update succeeded; if that update throws,
                // status stays OTHER and the finally block writes a generic ERRORED row instead.
                status = Status.EXCEPTION;    
            } catch (Throwable t) { 
                CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "importCustomizationSet", t.getLocalizedMessage());
            }
        }
    } finally {
        try {
            // EXCEPTION needs nothing here because the catch block already wrote the final status.
            if (Status.OTHER == status) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED", "Oracle Application Development Framework (ADF) backup failed." ,
                        "Oracle Application Development Framework (ADF) backup failed.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis()); 
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"backupForImportCustomizationSet","Update the status as : ERRORED");
            } else if (Status.SUCCESS == status) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "BACKUP_DONE",
                                                       "Oracle Application Development Framework (ADF) backup completed.",  "Oracle Application Development Framework (ADF) backup completed.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"backupForImportCustomizationSet","Update the status as : BACKUP_DONE");
            }
        } catch (Throwable t) {
            CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(), "backupForImportCustomizationSet", t.getLocalizedMessage());
        }
    }
  }

  /**
   * Backs up the current state before an import, in order: MDS prepareBackupForImport, JEDI
   * backupMetadata into CS_ADF_JEDI_BACKUP.jar, then, when appsMode is "true", the FndCSMImpl and
   * extension migrators. checkStatus runs after each module, so an error or abort flagged during
   * one stops the rest. Last, the backups are bundled into CS_ADF_BACKUP.jar.
   */
  private void startBackup(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Throwable {
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startBackup","Update the status as progress for: " + pCustomizationId);
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Backup in progress.", "Backup in progress.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startBackup","Calling : mdsMigrator.startBackup ");
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Starting Oracle Metadata Service (MDS) backup.", "Starting Oracle Metadata Service (MDS) backup.", 
                                                "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
    
    CSMdsMigrator mdsMigrator = new CSMdsMigrator();
    mdsMigrator.prepareBackupForImport(pCustomizationId, pCustomizationSetLoc, criteriaMap);
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Finished Oracle Metadata Service (MDS) backup.", "Finished Oracle Metadata Service (MDS) backup.", 
                                                "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
    
    // The offset read from the criteria map is passed to every checkStatus call of this backup, so
    // each status read uses the same offset.
    int offset = CSMigratorUtil.getOffsetFromCriteriaMap(criteriaMap);
    // Reads the "importStatus" value, so a failure or abort recorded for the import stops the
    // backup here.
    checkStatus(pCustomizationId, "importStatus", "ADF: MDS Backup For Import", offset);

    // Test hook: setting the system property adf.csm.test.backup.fail to "true" fails the backup
    // right after the MDS step, driving the caller into its ERRORED path.
    if ("true".equals(System.getProperty("adf.csm.test.backup.fail"))) {
      throw new Exception("This is a test Exception..");
    }

    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startBackup","Finished : mdsMigrator.startBackup: Import ");
    

    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startBackup","Calling : JEDI  backup migration APIs ");
    String jediArchiveBkupFilePath = pCustomizationSetLoc + File.separator + "CS_ADF_JEDI_BACKUP" +  ".jar" ;
    File jediBackUp = new File (jediArchiveBkupFilePath);
    // An old JEDI backup is removed first, so the bundle step only picks up a file written by this
    // run.
    if(jediBackUp.exists()) {
      jediBackUp.delete();
    }
  
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Starting business object configurations backup.", 
                                 "Starting business object configurations backup.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
    
    CustomizationSetMigrationHelper jediMigrator = new CustomizationSetMigrationHelper();
    jediMigrator.backupMetadata(jediArchiveBkupFilePath, criteriaMap);
    
    checkStatus(pCustomizationId, "importStatus", "ADF: JEDI Backup For Import", offset);
    
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Finished business object configurations backup.", 
                                 "Finished business object configurations backup.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
    
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startBackup","Finished : JEDI  backup migration APIs ");

    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startBackup","Calling : Applcore import migration APIs ");
    // The applcore steps run only when oracle.fusion.appsMode equals "true", case ignored;
    // otherwise the backup holds only MDS and JEDI output.
    String appsMode = System.getProperty("oracle.fusion.appsMode");
    if ("true".equalsIgnoreCase(appsMode)) {
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startBackup","Starting applcore migration");
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Starting Applcore Backup...", 
                                "Starting Applcore Backup...", 
                                "Import",false, System.currentTimeMillis(),System.currentTimeMillis());

        String migratorClass =  "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";
        // Both applcore migrators are invoked through CSADFMigratorUtil by class name, each
        // followed by its own status check.
        CSADFMigratorUtil.prepareBackupForImport(pCustomizationId, pCustomizationSetLoc, criteriaMap, migratorClass);
        checkStatus(pCustomizationId, "importStatus", "ADF: Applcore Backup For Import", offset);
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Completed Applcore Backup...", 
                                "Completed Applcore Backup...", 
                                "Import",false,System.currentTimeMillis(),System.currentTimeMillis());

        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalBackup","Starting applcore migration");
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Starting Applcore Horizontal Backup...", 
                                "Starting Applcore Backup...", 
                                "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
        String migratorExtnClass = "oracle.apps.fnd.applcore.extensions.migration.FndExtensionApplicationMigrator"; 
        CSADFMigratorUtil.prepareBackupForImport(pCustomizationId, pCustomizationSetLoc, criteriaMap, migratorExtnClass);
        checkStatus(pCustomizationId, "importStatus", "ADF: Applcore Backup For Import", offset);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startBackup","Finished applcore migration");
    }
    // NORMAL context, so the bundle takes the JEDI backup jar as well as the extension backup jar
    // when present.
    createOuterADFBackupZip(pCustomizationSetLoc, pCustomizationId, TransferContext.NORMAL);
  }
  
  /**
   * Horizontal variant of startBackup: MDS backup, then, when appsMode is "true", only the
   * extension application migrator, with no JEDI or FndCSMImpl step. The bundle is built with the
   * HORIZONTAL context, so only CS_ADF_EXT_BACKUP.jar goes into CS_ADF_BACKUP.jar.
   */
  private void startHorizontalBackup(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Throwable {
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalBackup","Update the status as progress for: " + pCustomizationId);
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Backup in progress.", "Backup in progress.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalBackup","Calling : mdsMigrator.startHorizontalBackup ");
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Starting Oracle Metadata Service (MDS) backup for horizontal.", "Starting Oracle Metadata Service (MDS) backup.", 
                                                "Import",false,System.currentTimeMillis(),System.currentTimeMillis());
    
    CSMdsMigrator mdsMigrator = new CSMdsMigrator();
    mdsMigrator.prepareBackupForImport(pCustomizationId, pCustomizationSetLoc, criteriaMap);
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Finished Oracle Metadata Service (MDS) backup.", "Finished Oracle Metadata Service (MDS) backup.", 
                                                "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
    
    int offset = CSMigratorUtil.getOffsetFromCriteriaMap(criteriaMap);
    checkStatus(pCustomizationId, "importStatus", "ADF: MDS Backup For Import", offset);

    // Same test hook as in startBackup, placed after the MDS step.
    if ("true".equals(System.getProperty("adf.csm.test.backup.fail"))) {
      throw new Exception("This is a test Exception..");
    }

    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalBackup","Finished : mdsMigrator.startHorizontalBackup: Import ");
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalBackup","Calling : Applcore import migration APIs ");
    String appsMode = System.getProperty("oracle.fusion.appsMode");
    if ("true".equalsIgnoreCase(appsMode)) {
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalBackup","Starting applcore migration");
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Starting Applcore Horizontal Backup...", 
                                "Starting Applcore Backup...", 
                                "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
        String migratorExtnClass = "oracle.apps.fnd.applcore.extensions.migration.FndExtensionApplicationMigrator"; 
        CSADFMigratorUtil.prepareBackupForImport(pCustomizationId, pCustomizationSetLoc, criteriaMap,migratorExtnClass);
        
        checkStatus(pCustomizationId, "importStatus", "ADF: Applcore Backup For Import", offset);
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Completed Applcore Backup...", 
                                "Completed Applcore Backup...", 
                                "Import",false, System.currentTimeMillis(),System.currentTimeMillis());

        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalBackup","Finished applcore migration");

    }
    
    // With no extension backup present, for example when appsMode is not "true",
    // createOuterADFBackupZip writes nothing and returns.
    createOuterADFBackupZip(pCustomizationSetLoc, pCustomizationId,TransferContext.HORIZONTAL);
  }

  /**
   * Reads the status map for the customization id and offset and throws when the value under
   * statusMode (such as "importStatus" or "exportStatus") is ERRORED, ERRORED_IN_PROGRESS or
   * ABORT_IN_PROGRESS, or when no map comes back. Any other value, including null for a missing
   * key, lets the caller go on. For example {importStatus:"IN_PROGRESS"} returns, and
   * {importStatus:"ABORT_IN_PROGRESS"} throws.
   */
  private void checkStatus(Number pCustomizationId, String statusMode, String moduleInfo, int offset) throws Exception {
    String status = "ERRORED";
    Map<String, String> statusMap = CSMigratorUtil.getCustomizationSetStatus(pCustomizationId,offset);
    if(statusMap != null && !statusMap.isEmpty()) {
      status = statusMap.get(statusMode);
      CSMigratorUtil.getADFLogger().finest(CSADFMigratorThread.class.getName(),"Module : " + moduleInfo + " Mode " + statusMode + "  status : " + status);
      if("ERRORED".equals(status) || "ERRORED_IN_PROGRESS".equals(status)) {
        // The message names the module, e.g. "ADF: MDS Import", so the ERRORED status written by
        // the caller shows where the chain stopped.
        throw new Exception(moduleInfo +" Operation has been marked as Error. Please see logs for details.");
      } else if("ABORT_IN_PROGRESS".equals(status)) {
        // The message must stay exactly "ABORT_IN_PROGRESS": the public operations compare it to
        // tell an abort from an error and record ABORTED instead of ERRORED.
        throw new Exception("ABORT_IN_PROGRESS");
      }
    } else {
      // An empty or missing status map counts as a failure rather than as permission to continue.
      throw new Exception(moduleInfo + " Cannot obtain the operation status for the customization ID: " + pCustomizationId + " from MDS");
    }
  }

    /**
     * Routes to the sandbox, NORMAL or HORIZONTAL import and records the final status. The sandbox
     * path wins whenever "unifiedSandboxId" has a value, whatever "horizontal" holds. importMode
     * is passed as the operation of every status row here, so a sandbox import reports under
     * "ImportSandbox" and a plain one under "Import".
     */
    @Override
    public void importCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc,  Map<String, Object[]> criteriaMap) 
    {
        Status status = Status.OTHER;
        TransferContext tContext = TransferContext.NORMAL;
        String importMode = "Import";
        String sandboxImportLogString = "";
        try {
            try {
                  if (criteriaMap != null && !criteriaMap.isEmpty()) {
                      Object[] listOfObjects = criteriaMap.get("horizontal");
                      if (listOfObjects != null && listOfObjects.length > 0) {
                          tContext = TransferContext.HORIZONTAL ;
                      }
                  }
                  String usbSandboxId =  null;
                  // This read is outside the null check above, so a null criteriaMap throws
                  // NullPointerException here, which the catch below records as ERRORED.
                  Object[] csmSandboxIdArray   = criteriaMap.get("unifiedSandboxId");
                  if ( csmSandboxIdArray != null ){
                      usbSandboxId = (String)csmSandboxIdArray[0];
                  }
                  
                  String importModeStr = null;
                  Object[] importModeStrArray   = criteriaMap.get("IMPORT_MODE");
                  if ( importModeStrArray != null ){
                    importModeStr = (String)importModeStrArray[0];
                  }
                
                
                // With a sandbox id but IMPORT_MODE "ImportToMainLine", the sandbox path still
                // runs while importMode stays "Import" and the log suffix stays empty; only
                // "ImportToSandbox" switches both.
                if ( usbSandboxId != null  ){
                     System.out.println("Import Sandbox for ADF");
                     if("ImportToSandbox".equals(importModeStr)){
                          importMode = "ImportSandbox"; 
                          sandboxImportLogString = "to sandbox.";
                     }     
                    startImportOnSandboxMode( pCustomizationId,usbSandboxId,pCustomizationSetLoc,criteriaMap);
                } else {
                    if (tContext.equals(TransferContext.NORMAL)) {
                      startImport(pCustomizationId, pCustomizationSetLoc, criteriaMap);
                    } else if (tContext.equals(TransferContext.HORIZONTAL)) {
                      startHorizontalImport(pCustomizationId, pCustomizationSetLoc, criteriaMap);
                    }
                }
                status = Status.SUCCESS;
            } catch (Throwable e) {
                CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "importCustomizationSet", e.getLocalizedMessage());
                try {
                    // Same abort detection as the backup: an interrupt, or checkStatus reporting
                    // ABORT_IN_PROGRESS, gives ABORTED, and any other failure gives ERRORED.
                    if (e instanceof InterruptedException || "ABORT_IN_PROGRESS".equals(e.getMessage())) {
                      Thread.currentThread().interrupt();
                      CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(),"importCustomizationSet", "Interrupted via Interrupted Exception");
                      CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ABORTED", "ADF migration canceled.", "ADF migration canceled.", importMode,false, System.currentTimeMillis(),System.currentTimeMillis());
                    } else {
                      CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED", "Exception Occurred in ADF Import" + sandboxImportLogString , e.getLocalizedMessage(), importMode,false, System.currentTimeMillis(),System.currentTimeMillis());
                    }
                } catch (Throwable t) {
                    CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "importCustomizationSet", t.getLocalizedMessage());
                }
                // Here EXCEPTION is set even when the status update in the catch failed, so the
                // finally block writes nothing more in that case.
                status = Status.EXCEPTION; 
                
            }
        } finally {
            try {
                // OTHER can only remain if the inner try left without reaching SUCCESS and without
                // the catch finishing.
                if (status.equals(Status.OTHER)) {
                    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED", "ADF import failed." + sandboxImportLogString, "ADF import failed." + sandboxImportLogString, importMode, false, System.currentTimeMillis(),System.currentTimeMillis());
                    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"importCustomizationSet","Update the status as : ERRORED");
                } else if (status.equals(Status.SUCCESS)) {
                    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "SUCCESS", "ADF import completed." + sandboxImportLogString, "ADF import completed." + sandboxImportLogString, importMode,false, System.currentTimeMillis(),System.currentTimeMillis());
                    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"importCustomizationSet","Update the status as : SUCCESS");
                }
            } catch (Throwable t) {
                CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(), "importCustomizationSet", t.getLocalizedMessage());
            }
        }

    }
    
    /**
     * Plain import, in order: unpack CS_ADF_<id>.jar, import MDS, JEDI, then (appsMode "true")
     * FndCSMImpl and the extension migrator. Each module is wrapped by checkAndCallPreModule and
     * checkAndCallPostModule for its module name and "Import", and checkStatus on "importStatus"
     * with the criteria offset follows each migrator call, so a flagged error or abort stops the
     * chain before the next module.
     */
    private void startImport(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Throwable {
        // The Integer is unboxed when passed to checkStatus, which takes an int.
        Integer offset = CSMigratorUtil.getOffsetFromCriteriaMap(criteriaMap);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Update the status as progress for: " + pCustomizationId);
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Preparing to import Oracle Application Development Framework (ADF)", "Preparing to import Oracle Application Development Framework (ADF)", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());

        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Extract the outer zip");
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Extracting uploaded ADF compressed file.", "Extracting uploaded ADF compressed file.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
        // The outer jar must be unpacked first: the MDS, JEDI and applcore steps read the module
        // jars it contains from the same folder.
        this.extractOuterZip(pCustomizationId, pCustomizationSetLoc, false);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Outer zip extraction completed.");
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "ADF compressed file extracted.", "ADF compressed file extracted.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());

        CSMigratorUtil.checkAndCallPreModule("mds", "Import",pCustomizationId, criteriaMap);
        
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Calling : mdsMigrator.startImport ");
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Starting Oracle Metadata Service (MDS) import.", "Starting Oracle Metadata Service (MDS) import.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
        String criteriaMapStr = null;
        // The criteria text is built only for finest-level logging; a failure while formatting is
        // logged and does not stop the import.
        StringBuffer sb = new StringBuffer();
        try {
            for (Map.Entry<String, Object[]> entry : criteriaMap.entrySet()) {
               sb.append(entry.getKey() + " : ");
               sb.append( Arrays.toString(entry.getValue()) + " ");
            }
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorImpl.class.getName(), "criteriaMapToString", e.getMessage());
        }
        criteriaMapStr = sb.toString();        
        CSMigratorUtil.getADFLogger().finest(CSADFMigratorThread.class.getName(),"Import mode Module : ADF: MDS CriteriaMap : " + criteriaMapStr );
        CSMdsMigrator mdsMigrator = new CSMdsMigrator();
        mdsMigrator.importCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Finished : mdsMigrator.startImport: Import ");
        
        // Checked before the post-module hook, so a failed or aborted MDS import skips the MDS
        // post hook and everything after it.
        checkStatus(pCustomizationId, "importStatus", "ADF: MDS Import", offset);
        
        // Test hook: adf.csm.test.import.fail set to "true" fails the import after the MDS step.
        if ("true".equals(System.getProperty("adf.csm.test.import.fail"))) {
          throw new Exception("This is a test Exception...");
        }
        
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Finished MDS Import.", "Finished MDS Import.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
        
        CSMigratorUtil.checkAndCallPostModule("mds", "Import",pCustomizationId, criteriaMap);
        

        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"importCustomizationSet","Calling : JEDI  import migration APIs ");
        CSMigratorUtil.checkAndCallPreModule("jedi", "Import",pCustomizationId, criteriaMap);
        
        // The JEDI jar is one of the files unpacked from the outer jar, e.g. CS_ADF_JEDI_42.jar
        // for id 42.
        String jediArchiveFilePath = pCustomizationSetLoc + File.separator + "CS_ADF_JEDI_" + pCustomizationId +  ".jar" ;
        
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Starting business object configurations import.", "Starting business object configurations import.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
        CustomizationSetMigrationHelper jediMigrator = new CustomizationSetMigrationHelper();
        CSMigratorUtil.getADFLogger().finest(CSADFMigratorThread.class.getName(),"Import mode Module : ADF: JEDI CriteriaMap : " + criteriaMapStr );
        jediMigrator.importMetadata(jediArchiveFilePath, criteriaMap);
        // The key is read after importMetadata has run, so the logged value is what the map holds
        // once the JEDI import finished.
        CSMigratorUtil.getADFLogger().finest(CSADFMigratorThread.class.getName(),"Import mode ADf: JEDI column collision info: " + criteriaMap.get("businesseditor.CustomizationSetMigrationInfo"));
        if (criteriaMap != null) {
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","JEDI column collision info: " + criteriaMap.get("businesseditor.CustomizationSetMigrationInfo"));

            // Test hook: writes "false" to csmTest/criteriaMapReport.txt under java.io.tmpdir,
            // then overwrites it with "true" when the map holds the collision-info key, letting a
            // test check whether JEDI reported column collisions.
            if("true".equals(System.getProperty("oracle.adf.csm.test.jedi.columncollision"))){
                String fileSeparator = System.getProperty("file.separator", "/");
                String criteriaMapReportLoc = System.getProperty("java.io.tmpdir") + fileSeparator + "csmTest";
                String reportName = "criteriaMapReport.txt";
                File criteriaMapReport = new File(criteriaMapReportLoc, reportName);
                // mkdir creates only the csmTest folder itself, since java.io.tmpdir is expected
                // to exist already.
                criteriaMapReport.getParentFile().mkdir();
                FileWriter fw = new FileWriter(criteriaMapReport.getAbsoluteFile(),false);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write("false");
                bw.close();
 
                if (criteriaMap.containsKey("businesseditor.CustomizationSetMigrationInfo")){
                      fw = new FileWriter(criteriaMapReport.getAbsoluteFile(),false);
                       bw = new BufferedWriter(fw);
                      bw.write("true");
                      bw.close();
                }
            }           
        }
 
    
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Finished : JEDI  import migration APIs ");

        // Checked again after JEDI so an error or abort flagged during it stops the import before
        // the JEDI post hook and applcore.
        checkStatus(pCustomizationId, "importStatus", "ADF: MDS Import", offset);
        
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Finished business object configurations import.", "Finished business object configurations import.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
        
        CSMigratorUtil.checkAndCallPostModule("jedi", "Import",pCustomizationId, criteriaMap);
      
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Calling : Applcore import migration APIs ");
        String appsMode = System.getProperty("oracle.fusion.appsMode");
        // The applcore part runs only when oracle.fusion.appsMode equals "true", case ignored.
        if ("true".equalsIgnoreCase(appsMode)) {
            
            CSMigratorUtil.checkAndCallPreModule("applcore", "Import",pCustomizationId, criteriaMap);
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Starting applcore migration");
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Starting Oracle Fusion Middleware Extensions for Applications import.", "Starting Oracle Fusion Middleware Extensions for Applications import.", 
                                    "Import",false, System.currentTimeMillis(),System.currentTimeMillis());

            String migratorClass = "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";
            // Both applcore migrators import from the same folder and criteria map, invoked
            // through CSADFMigratorUtil by class name.
            CSADFMigratorUtil.importCustomizationSet (pCustomizationId, pCustomizationSetLoc, criteriaMap,  migratorClass);

            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"importCustomizationSet","Finished applcore migration");
            checkStatus(pCustomizationId, "importStatus", "ADF: Applcore Import", offset);

            //start applcore horizontal migration
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalImport","Starting applcore migration");
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Starting Oracle Fusion Middleware Extensions for Applications Horizontal import.", "Starting Oracle Fusion Middleware Extensions for Applications Horizontal import.", 
                                                "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
            String migratorExtnClass = "oracle.apps.fnd.applcore.extensions.migration.FndExtensionApplicationMigrator";
            CSADFMigratorUtil.importCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, migratorExtnClass);  
                
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"importCustomizationSet","Finished applcore horizontal migration");
            checkStatus(pCustomizationId, "importStatus", "ADF: Applcore Import", offset);
            //end horizontal
         
             CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Finished Oracle Fusion Middleware Extensions for Applications import.", "Finished Oracle Fusion Middleware Extensions for Applications import.", 
                                    "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
            // The applcore post hook runs only after both applcore imports passed their checks.
            CSMigratorUtil.checkAndCallPostModule("applcore", "Import",pCustomizationId, criteriaMap);

        }
    }

    
    
    /**
     * Horizontal import: unpack the outer jar, import MDS, then (appsMode "true") only the
     * extension application migrator. Unlike startImport there are no pre/post module hooks and no
     * JEDI or FndCSMImpl step; checkStatus on "importStatus" follows each migrator.
     */
    private void startHorizontalImport(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Throwable {
        Integer offset = CSMigratorUtil.getOffsetFromCriteriaMap(criteriaMap);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalImport","Update the status as progress for: " + pCustomizationId);
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Preparing to import Oracle Application Development Framework (ADF)", "Preparing to import Oracle Application Development Framework (ADF)", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());

        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalImport","Extract the outer zip");
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Extracting uploaded ADF compressed file.", "Extracting uploaded ADF compressed file.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
        this.extractOuterZip(pCustomizationId, pCustomizationSetLoc,false);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalImport","Outer zip extraction completed.");
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "ADF compressed file extracted.", "ADF compressed file extracted.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());

        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalImport","Calling : mdsMigrator.startHorizontalImport ");
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Starting Oracle Metadata Service (MDS) import.", "Starting Oracle Metadata Service (MDS) import.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
        CSMdsMigrator mdsMigrator = new CSMdsMigrator();
        
        mdsMigrator.importCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalImport","Finished : mdsMigrator.startHorizontalImport: Import ");
        
        checkStatus(pCustomizationId, "importStatus", "ADF: MDS Import", offset);

        // Same test hook as in startImport, placed after the MDS check.
        if ("true".equals(System.getProperty("adf.csm.test.import.fail"))) {
          throw new Exception("This is a test Exception...");
        }

        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Finished MDS Import.", "Finished MDS Import.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
       
        
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalImport","Calling : Applcore import migration APIs ");
        String appsMode = System.getProperty("oracle.fusion.appsMode");
        if ("true".equalsIgnoreCase(appsMode)) {
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalImport","Starting applcore migration");
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Starting Oracle Fusion Middleware Extensions for Applications import.", "Starting Oracle Fusion Middleware Extensions for Applications import.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
            String migratorExtnClass= "oracle.apps.fnd.applcore.extensions.migration.FndExtensionApplicationMigrator";
            CSADFMigratorUtil.importCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, migratorExtnClass);  
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"importCustomizationSet","Finished applcore migration");
            checkStatus(pCustomizationId, "importStatus", "ADF: Applcore Import", offset);
           CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Finished Oracle Fusion Middleware Extensions for Applications import.", "Finished Oracle Fusion Middleware Extensions for Applications import.", "Import",false, System.currentTimeMillis(),System.currentTimeMillis());

        }
         
    }

    /**
     * Builds CS_ADF_<id>_ExportList.csv by appending CSV text from each module's export. For MDS
     * it copies the loose CS_ADF_MDS_<id>_ExportList.csv next to the jar; for the JEDI and
     * APPLCORE jars it copies every entry inside the jar whose name ends in ".csv" or ".CSV". The
     * file is opened in append mode, so content already at that path is kept and added to. It
     * returns the file name only, which createOuterADFZip resolves against the folder.
     */
    private String createADFCSV(Number pCustomizationId,String pCustomizationSetLoc) throws Exception {
        String adfCSVFileName = "CS_ADF_" + pCustomizationId + "_ExportList" + ".csv";
        String adfCSVFileLoc  =  pCustomizationSetLoc + File.separator + adfCSVFileName;
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createADFCSV","Creating CSV: " + adfCSVFileLoc);
        List<String> fileNameList = new ArrayList<String>(2);
        fileNameList.add("CS_ADF_MDS_" + pCustomizationId +  ".jar");
        fileNameList.add("CS_ADF_JEDI_" + pCustomizationId +  ".jar");
        fileNameList.add("CS_ADF_APPLCORE_" + pCustomizationId +  ".jar");
       
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createADFCSV", "Iterate through the module jars and extract csvs.");
        for(String sourceFile : fileNameList){
            File  srcFile = new File(pCustomizationSetLoc + File.separator + sourceFile);
            // A module jar that is absent adds nothing; when no source exists, the CSV is never
            // created, and createOuterADFZip skips it through its own existence check.
            if(srcFile.exists() == false){
                continue;
            }        
            // The MDS jar itself is not opened; only its separate CSV is read, and only when the
            // MDS jar exists.
            if (srcFile.getAbsolutePath().contains("CS_ADF_MDS_" + pCustomizationId +  ".jar")){
                String mdsCSVFileLoc  =  pCustomizationSetLoc + File.separator + "CS_ADF_MDS_" + pCustomizationId + "_ExportList" + ".csv";
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createConsolidatedCSV", "MDS CSV File Location: " + mdsCSVFileLoc);
                File mdsCSV = new File(mdsCSVFileLoc);
                // An MDS jar without its CSV contributes nothing.
                if(!mdsCSV.exists()) {
                    continue;
                }
                FileInputStream fin = null;
                ByteArrayOutputStream out = null;
                BufferedWriter fileWriter = null;
                byte[] buf = new byte[1024];
                int len;
                try {
                    fin = new FileInputStream(mdsCSV);
                    out = new ByteArrayOutputStream();
                    fileWriter = new BufferedWriter(new FileWriter(adfCSVFileLoc, true));
                    while ((len = fin.read(buf)) > 0){
                        out.write(buf, 0, len);
                    }
                    fin.close();
                    // new String(byte[]) decodes with the platform default charset, and FileWriter
                    // encodes with the same default, so bytes pass through unchanged for charsets
                    // that round-trip.
                    fileWriter.write(new String(out.toByteArray()));
                    fileWriter.close();
                    out.close();
                    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createADFCSV","Merged mds list of objects into consolidated ADF CSV File..");
                    // Skips the zip scan below, which is meant for the JEDI and APPLCORE jars.
                    continue;
                } catch(IOException ie) {
                    CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "IOException occured in createADFCSV", ie.getLocalizedMessage());
                    throw ie;
                } catch(Exception e) {
                    CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "Exception occured in createADFCSV", e.getLocalizedMessage());
                    throw e;
                }
            }
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createADFCSV","Create the file input stream for the module jar");
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createADFCSV","Write to CSV");
            ZipInputStream in = null;
            ByteArrayOutputStream out = null;
            BufferedWriter fileWriter = null;
            byte[] buf = new byte[1024];
            int len;
            try {
                in = new ZipInputStream(new FileInputStream(srcFile));
                ZipEntry entry;
                // After getNextEntry, read returns data only for the current entry and -1 at its
                // end, so each matching CSV is copied whole and separately.
                while ((entry = in.getNextEntry()) != null) {
                    // Only these two exact endings count; a name such as "list.Csv" is skipped.
                    if(entry.getName().endsWith(".csv") ||  entry.getName().endsWith(".CSV")) {  
                        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createADFCSV: ","CSVFile name: " + entry.getName());
                        out = new ByteArrayOutputStream();
                        fileWriter = new BufferedWriter(new FileWriter(adfCSVFileLoc, true));
                        while ((len = in.read(buf)) > 0){
                            out.write(buf, 0, len);
                        }
                        fileWriter.write(new String(out.toByteArray()));
                        fileWriter.close();
                        out.close();
                    }
                }
            } catch (Throwable e) {
                CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "Exception occured in createADFCSV: ", e.getLocalizedMessage());
                throw e;
            } finally {
                if (in != null) {
                    in.close();
                    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createADFCSV","Close Zip File Input Stream");
                }
            }      
        }       
        // If the CSV was never written, the name is still returned, and the caller's existence
        // check leaves it out of the zip.
        return adfCSVFileName;
    }
    
  /**
   * Builds the outer CS_ADF_<id>.jar from the module jars present and the merged CSV. NORMAL lists
   * the JEDI, MDS, APPLCORE and EXT jars, HORIZONTAL only the MDS and EXT jars, and any other
   * context adds only the CSV. Files that do not exist are skipped, so the jar holds whatever the
   * modules actually produced. extractOuterZip later unpacks these entries under the same names.
   */
  private void createOuterADFZip(Number pCustomizationId, String pCustomizationSetLoc, TransferContext tContext) throws Exception {
    FileOutputStream fout = null;
    ZipOutputStream zout = null;
    FileInputStream fin = null;
    String msg = "Creating the ADF outer zip.";
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFZip",msg);
    try {
      String zipFileStr = pCustomizationSetLoc + File.separator + "CS_ADF_" + pCustomizationId + ".jar" ;
      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFZip", "Creating ZIP: " + zipFileStr);
      List<String> fileNameList = new ArrayList<String>(4);
      if (TransferContext.NORMAL.equals(tContext)){
        fileNameList.add("CS_ADF_JEDI_" + pCustomizationId +  ".jar");
        fileNameList.add("CS_ADF_MDS_" + pCustomizationId +  ".jar");
        fileNameList.add("CS_ADF_APPLCORE_" + pCustomizationId +  ".jar");
        fileNameList.add("CS_ADF_EXT_" + pCustomizationId +  ".jar");
      } else if (TransferContext.HORIZONTAL.equals(tContext)){
          fileNameList.add("CS_ADF_MDS_" + pCustomizationId +  ".jar");
          fileNameList.add("CS_ADF_EXT_" + pCustomizationId +  ".jar");
      }

      // The merged CSV is built before the zip stream is opened, so it is complete when it is
      // copied in as the last entry.
      String adfCSVFileName = createADFCSV(pCustomizationId,pCustomizationSetLoc); 
      fileNameList.add(adfCSVFileName);

      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFZip", "Create the outer zip file output stream");
      // FileOutputStream truncates any earlier outer jar of the same name.
      fout = new FileOutputStream(zipFileStr);
      
      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFZip", "Create the zip output stream");
      zout = new ZipOutputStream(fout);

      byte[] buffer = new byte[1024];

      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFZip", "Iterate through the module jars try");
      for(String sourceFile : fileNameList){
        File srcFile = new File(pCustomizationSetLoc + File.separator + sourceFile);
        // For example a horizontal export run without appsMode "true" writes no EXT jar, leaving
        // an outer jar with just the MDS jar and the CSV.
        if (srcFile.exists() == false){
            continue ;
        }
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFZip", "Create the file input stream for the module jar");
        fin = new FileInputStream(pCustomizationSetLoc + File.separator + sourceFile);
        // Entries use bare file names so extractOuterZip writes them straight into the
        // customization set folder.
        zout.putNextEntry(new ZipEntry(sourceFile));
        int length = -1;
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFZip", "Write to zip");
        length = fin.read(buffer);
        while(length > 0){
          zout.write(buffer, 0, length);
          length = fin.read(buffer);
        }
        if (zout != null) {
          CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFZip", "Close Zip Entry");
          zout.closeEntry();
        }
        if (fin != null) {
          CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFZip", "Close File Input");
          fin.close();
        }
      }
    } catch (Exception e) {
      // Logged and rethrown so the calling export fails and exportCustomizationSet records
      // ERRORED.
      CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "generateCSMDSObject", e.getLocalizedMessage());
      throw e;
    } finally {
      // The ZipOutputStream is closed first so its central directory is written before the file
      // stream closes.
      if (zout != null) {
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFZip", "Close Zip output");
        zout.close();
      }
      if (fout != null) {
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"createOuterADFZip", "Close File Output");
        fout.close();
      }
    }
  }

  /**
   * Picks the NORMAL, HORIZONTAL or SANDBOX export from the criteria map, runs it, and records
   * SUCCESS, ABORTED or ERRORED for the "Export" operation. SANDBOX overrides HORIZONTAL, e.g.
   * {horizontal:["Y"], sandboxExport:["Y"], sandboxId:["sb1"]} runs startSandboxExport. Failures
   * are reported through status rows and logs only.
   */
  @Override
  public void exportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) 
  {
    Status status = Status.OTHER;
    TransferContext tContext = TransferContext.NORMAL;
    try {
        try {
            if ( criteriaMap != null && !criteriaMap.isEmpty() ){
                Object[] listOfObjects = criteriaMap.get("horizontal");
                if (listOfObjects != null && listOfObjects.length > 0) {
                    tContext = TransferContext.HORIZONTAL ;
                }
              Object[] sandboxMode = criteriaMap.get("sandboxExport");
              Object[] sandboxIdObj = criteriaMap.get("sandboxId");
               // Both keys must hold at least one element; a "sandboxExport" without a "sandboxId"
               // keeps the earlier choice.
               if ( sandboxMode != null && sandboxMode.length > 0 && sandboxIdObj != null && sandboxIdObj.length > 0 )
               {
                 tContext = TransferContext.SANDBOX ;
               }
            }

            if ( tContext.equals(TransferContext.NORMAL )){
              startExport( pCustomizationId,  pCustomizationSetLoc,  criteriaMap);  
            }else if (tContext.equals(TransferContext.HORIZONTAL) ) {
              startHorizontalExport( pCustomizationId,  pCustomizationSetLoc,  criteriaMap);
            }else if (tContext.equals(TransferContext.SANDBOX) ) {
              startSandboxExport( pCustomizationId,  pCustomizationSetLoc,  criteriaMap);
            }
            status = Status.SUCCESS;
        } catch (Throwable e) {
            CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(), "exportCustomizationSet", e.getLocalizedMessage());
            try {
                // Same abort detection as the import: an interrupt, or ABORT_IN_PROGRESS from
                // checkStatus, records ABORTED rather than ERRORED.
                if (e instanceof InterruptedException || "ABORT_IN_PROGRESS".equals(e.getMessage())) {
                    Thread.currentThread().interrupt();
                    CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(),"exportCustomizationSet","Interrupted via Interrupted Exception");
                    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ABORTED", "ADF migration canceled.", "ADF migration canceled.", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
                } else {
                    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED", "Exception Occurred", e.getLocalizedMessage(), "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
                }
            } catch (Throwable t) {
                CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "importCustomizationSet", t.getLocalizedMessage());
            } 
            // Set after the catch's own status handling, so the finally block writes nothing more
            // for a failure.
            status = Status.EXCEPTION;
        }
    } finally {
        try {
            // OTHER can only remain if the inner try left without reaching SUCCESS and without the
            // catch finishing.
            if (status.equals(Status.OTHER)) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED", "Operation not successful.", "ADF export failed.", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Update the status as : ERRORED");
            } else if (status.equals(Status.SUCCESS)) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "SUCCESS", "ADF export completed.", "ADF export completed.", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Update the status as : SUCCESS");
            }
        } catch (Throwable t) {
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "importCustomizationSet", t.getLocalizedMessage());
        }
    }   
  } 
  
  /**
   * Plain export, in order: MDS export, JEDI exportMetadata into CS_ADF_JEDI_<id>.jar, then
   * FndCSMImpl and the extension migrator when both apps properties are "true", and finally the
   * outer CS_ADF_<id>.jar. Every checkStatus here reads "exportStatus" with offset 0, so an error
   * or abort flagged during a module stops the export before the next one and before the jar is
   * built.
   */
  private void startExport(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Throwable {
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Set status to: IN_PROGRESS");
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Preparing to export Oracle Application Development Framework (ADF)","Initializing ADF Export", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Starting Oracle Metadata Service (MDS) export.", "Starting MDS Export...", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Calling  mdsMigrator.exportCustomizationSet");
    String criteriaMapStr = null;
    StringBuffer sb = new StringBuffer();
    try {
        // The criteria text is built only for finest-level logging of the MDS and JEDI steps; a
        // failure here is only logged.
        for (Map.Entry<String, Object[]> entry : criteriaMap.entrySet()) {
           sb.append(entry.getKey() + " : ");
           sb.append( Arrays.toString(entry.getValue()) + " ");
        }
    } catch (Exception e) {
        CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "criteriaMapToString", e.getMessage());
    }
    criteriaMapStr = sb.toString();        
    CSMigratorUtil.getADFLogger().finest(CSADFMigratorThread.class.getName(),"Export mode Module : ADF: MDS CriteriaMap : " + criteriaMapStr );
    CSMdsMigrator mdsMigrator = new CSMdsMigrator();
    // The MDS export writes its jar and export-list CSV into the folder, which createADFCSV and
    // createOuterADFZip later pick up.
    mdsMigrator.exportCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap);
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Finished  mdsMigrator.exportCustomizationSet");
    checkStatus(pCustomizationId, "exportStatus", "ADF: MDS Export" , 0);
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Finished MDS export.", "Finished MDS export.", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());

    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Starting : JEDI  export migration APIs ");
    CSMigratorUtil.getADFLogger().finest(CSADFMigratorThread.class.getName(),"Export mode Module : ADF: JEDI CriteriaMap : " + criteriaMapStr );
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Starting business object configurations export.", "Starting business object configurations export.", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
    String jediArchiveFilePath = pCustomizationSetLoc + File.separator + "CS_ADF_JEDI_" + pCustomizationId + ".jar" ;
    CustomizationSetMigrationHelper jediMigrator = new CustomizationSetMigrationHelper();
    // The property defaults to "true", so JEDI export runs unless
    // oracle.fusion.csmSandbox.jediMode is set to another value; without it no new JEDI jar is
    // written for this export.
    if("true".equalsIgnoreCase(System.getProperty("oracle.fusion.csmSandbox.jediMode","true"))) {
        jediMigrator.exportMetadata(jediArchiveFilePath, criteriaMap);
    }
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Finished : JEDI  export migration");
    checkStatus(pCustomizationId, "exportStatus", "ADF: JEDI Export", 0);
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Finished business object configurations export.", "Finished business object configurations export.", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());

    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Calling : Applcore export migration APIs ");
    String appsMode = System.getProperty("oracle.fusion.appsMode");
    String appsCSMSandboxMode = System.getProperty("oracle.fusion.csmSandbox.appsMode","true");
    // Both properties must be "true", case ignored; csmSandbox.appsMode defaults to "true", so by
    // default only oracle.fusion.appsMode decides.
    if ("true".equalsIgnoreCase(appsMode) && "true".equalsIgnoreCase(appsCSMSandboxMode) ) {
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Starting Oracle Fusion Middleware Extensions for Applications export.", "Starting Oracle Fusion Middleware Extensions for Applications export.", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Starting : FNDCSMImpl export migration APIs ");
        String migratorClass = "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";
        // Both applcore migrators export into the same folder, invoked through CSADFMigratorUtil
        // by class name, each followed by its own check.
        CSADFMigratorUtil.exportCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, migratorClass);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Finished : FNDCSMImpl export migration APIs ");
        checkStatus(pCustomizationId, "exportStatus", "ADF: Applcore Export", 0);

         //end applcore migration
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Starting Oracle Fusion Middleware Extensions for Applications horizontal export.", "Starting Oracle Fusion Middleware Extensions for Applications export.", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
          String migratorExtnClass= "oracle.apps.fnd.applcore.extensions.migration.FndExtensionApplicationMigrator";
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalExport","Starting : FndExtensionApplicationMigrator export migration APIs ");
        CSADFMigratorUtil.exportCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, migratorExtnClass);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalExport","Finished : FndExtensionApplicationMigrator export migration APIs ");
        checkStatus(pCustomizationId, "exportStatus", "ADF: Applcore Export", 0);
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Finished Oracle Fusion Middleware Extensions for Applications export.", "Finished Oracle Fusion Middleware Extensions for Applications export.", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());

        }
    //Create the Outer Zip
    //Generating Zip for Normal Import/Export
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Create the Outer zip.");
    // Runs only once every module step has passed its check, so a failed export leaves no new
    // outer jar.
    createOuterADFZip(pCustomizationId, pCustomizationSetLoc, TransferContext.NORMAL);
  } 
  
  
  /**
   * Horizontal export: MDS export, then only the extension application migrator when
   * oracle.fusion.appsMode is "true" (the csmSandbox.appsMode property plays no part here), then
   * an outer jar built with the HORIZONTAL context so only the MDS and EXT jars and the CSV go in.
   */
  private void startHorizontalExport(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Throwable {
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalExport","Set status to: IN_PROGRESS");
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Preparing to export horizontal configurations for Oracle Application Development Framework (ADF)",
                                         "Initializing ADF Export", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Starting Oracle Metadata Service (MDS) export for horizontal.", 
                                         "Starting MDS Export for horizontal...", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalExport","Calling  mdsMigrator.startHorizontalExport");    
    CSMdsMigrator mdsMigrator = new CSMdsMigrator();
    mdsMigrator.exportCustomizationSet(pCustomizationId,pCustomizationSetLoc,criteriaMap);
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalExport","Finished  mdsMigrator.startHorizontalExport");
    checkStatus(pCustomizationId, "exportStatus", "ADF: MDS Export", 0);
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Finished MDS export.", 
                                         "Finished MDS export.", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());

    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalExport","Calling : Applcore export migration APIs ");
    String appsMode = System.getProperty("oracle.fusion.appsMode");
    if ("true".equalsIgnoreCase(appsMode) ) {
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Starting Oracle Fusion Middleware Extensions for Applications horizontal export.", 
                                             "Starting Oracle Fusion Middleware Extensions for Applications export.", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
        String migratorExtnClass= "oracle.apps.fnd.applcore.extensions.migration.FndExtensionApplicationMigrator";
        
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalExport","Starting : FndExtensionApplicationMigrator export migration APIs ");
        CSADFMigratorUtil.exportCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, migratorExtnClass);
        
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalExport","Finished : FndExtensionApplicationMigrator export migration APIs ");
        checkStatus(pCustomizationId, "exportStatus", "ADF: Applcore Export", 0);
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Finished Oracle Fusion Middleware Extensions for Applications export.",
                                             "Finished Oracle Fusion Middleware Extensions for Applications export.", "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
    }
    
    //Create the Outer Zip
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalExport","Create the Outer zip.");
    // With appsMode not "true", the outer jar holds the MDS jar and the merged CSV only.
    createOuterADFZip(pCustomizationId, pCustomizationSetLoc,TransferContext.HORIZONTAL);
  }
  
  
  /**
   * Chooses the NORMAL or HORIZONTAL restore and records SUCCESS or ERRORED for the "Restore"
   * operation, using the status overload that also takes the criteria map. Unlike import and
   * export, there is no abort branch: any failure, including an abort reported by checkStatus, is
   * recorded as ERRORED.
   */
  @Override
  public void restoreCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
    Status status = Status.OTHER;
    TransferContext tContext = TransferContext.NORMAL;
    try {
        try {
            if (criteriaMap != null && !criteriaMap.isEmpty()) {
                Object[] listOfObjects = criteriaMap.get("horizontal");
                if (listOfObjects != null && listOfObjects.length > 0) {
                    tContext = TransferContext.HORIZONTAL ;
                }
            }
            if (tContext.equals(TransferContext.NORMAL )){
                startRestore( pCustomizationId, pCustomizationSetLoc, criteriaMap);  
            } else if (tContext.equals(TransferContext.HORIZONTAL )){
                startHorizontalRestore( pCustomizationId, pCustomizationSetLoc, criteriaMap);
            }
            status = Status.SUCCESS;
        } catch (Throwable e) {
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "restoreCustomizationSet", e.getLocalizedMessage());
            try {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED", 
                                                       "Exception Occurred in ADF Import" , e.getLocalizedMessage(),"Restore",false, System.currentTimeMillis(),System.currentTimeMillis(),criteriaMap);
            } catch(Throwable t) {
                CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "restoreCustomizationSet", t.getLocalizedMessage());
            }
            status = Status.EXCEPTION;
        }
    } finally {
        try {
            // OTHER can only remain if the inner try left without reaching SUCCESS and without the
            // catch finishing.
            if (status == Status.OTHER) {
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"restoreCustomizationSet","Update status to: ERRORED");
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED", 
                                                           "ADF restore failed.","ADF restore failed.","Restore",false, System.currentTimeMillis(),System.currentTimeMillis(),criteriaMap);
            } else if (status == Status.SUCCESS) {
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"restoreCustomizationSet","Update status to: SUCCESS");
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "SUCCESS",
                                                       "ADF restore completed.", "ADF restore completed.","Restore",false, System.currentTimeMillis(),System.currentTimeMillis(),criteriaMap);
            }
        } catch (Throwable t) {
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "restoreCustomizationSet", t.getLocalizedMessage());
        }
    }
  }
  
  /**
   * Restores the state saved by startBackup. It checks "restoreStatus" first, unpacks
   * CS_ADF_BACKUP.jar, restores MDS, then JEDI from CS_ADF_JEDI_BACKUP.jar, then (appsMode "true")
   * FndCSMImpl and the extension migrator. JEDI and applcore are wrapped by pre/post module hooks
   * for "Restore".
   */
  private void startRestore(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Throwable {
      int  offset = CSMigratorUtil.getOffsetFromCriteriaMap(criteriaMap);
      // This first check uses offset 0, while the checks after the JEDI and applcore steps use the
      // criteria offset.
      checkStatus(pCustomizationId, "restoreStatus", "ADF: MDS Restore", 0);
      // isRestore=true reads CS_ADF_BACKUP.jar, putting CS_ADF_JEDI_BACKUP.jar and
      // CS_ADF_EXT_BACKUP.jar back into the folder for the steps below.
      this.extractOuterZip(pCustomizationId, pCustomizationSetLoc,true);
      // Test hook: adf.csm.test.restore.fail set to "true" fails the restore after extraction and
      // before any module runs.
      if ("true".equals(System.getProperty("adf.csm.test.restore.fail"))) {
          throw new Exception("This is a test exception..");
      }
      
      // No status check follows the MDS restore directly; the next check runs after the JEDI
      // restore.
      new CSMdsMigrator().restoreCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap);
      CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                             "Finished Oracle Metadata Service (MDS) restore.",
                                             "Finished Oracle Metadata Service (MDS) restore.", "Restore",false, System.currentTimeMillis(),System.currentTimeMillis(),criteriaMap);
      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startRestore","Finished  mdsMigrator.startRestore");
      
      CSMigratorUtil.checkAndCallPreModule("jedi", "Restore",pCustomizationId, criteriaMap);
  
      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startRestore","Starting : JEDI  restore migration APIs ");
      CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                    "Starting business object configurations restore.", "Starting business object configurations restore.", "Restore",
                                    false, System.currentTimeMillis(),System.currentTimeMillis(),criteriaMap);
  
      // The same JEDI backup path that startBackup writes and createOuterADFBackupZip bundles.
      String jediArchiveBkupFilePath = pCustomizationSetLoc + File.separator + "CS_ADF_JEDI_BACKUP" +  ".jar" ;
      CustomizationSetMigrationHelper jediMigrator = new CustomizationSetMigrationHelper();
      jediMigrator.restoreMetadata(jediArchiveBkupFilePath, criteriaMap);

      if (criteriaMap != null) {
          CSMigratorUtil.getADFLogger().finest(CSADFMigratorThread.class.getName(),"Import mode ADf: JEDI column collision info: " + criteriaMap.get("businesseditor.CustomizationSetMigrationInfo"));

          CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startRestore", "JEDI column collision info: " + criteriaMap.get("businesseditor.CustomizationSetMigrationInfo"));
      }

      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startRestore","Finished : JEDI  restore migration APIs ");

      // Checked before the JEDI post hook, so a flagged error or abort skips the hook and the
      // applcore restore.
      checkStatus(pCustomizationId, "restoreStatus", "ADF: JEDI Restore", offset);
 
      CSMigratorUtil.checkAndCallPostModule("jedi", "Restore",pCustomizationId, criteriaMap);

      CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                    "Finished business object configurations restore.", "Finished business object configurations restore.", "Restore",
                                    false, System.currentTimeMillis(),System.currentTimeMillis(),criteriaMap);

      CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startRestore","Calling : Applcore restore migration APIs ");
      String appsMode = System.getProperty("oracle.fusion.appsMode");
      // The applcore restores run only when oracle.fusion.appsMode equals "true", case ignored.
      if ("true".equalsIgnoreCase(appsMode)) {
          CSMigratorUtil.checkAndCallPreModule("applcore", "Restore", pCustomizationId, criteriaMap);         
          CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                                 "Starting Oracle Fusion Middleware Extensions for Applications restore.", "Starting Oracle Fusion Middleware Extensions for Applications restore.",
                                                 "Restore",false, System.currentTimeMillis(),System.currentTimeMillis(),criteriaMap);
          //invoke fndcsmimpl restore on CSMImpl
          CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startRestore","Starting : FNDCSMImpl restore");
          String migratorClass = "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";
          CSADFMigratorUtil.restoreCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, migratorClass);
          CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startRestore","Finished : FNDCSMImpl restore");
          checkStatus(pCustomizationId, "restoreStatus", "ADF: Applcore Restore", offset);
          CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                                 "Starting Oracle Fusion Middleware Extensions for Applications restore for horizontal.", "Starting Oracle Fusion Middleware Extensions for Applications restore for horizontal.",
                                                 "Restore",false, System.currentTimeMillis(),System.currentTimeMillis(),criteriaMap);
          //horizontal                                       
          CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalRestore","Starting : FNDCSMImpl restore");
          String migratorExtnClass = "oracle.apps.fnd.applcore.extensions.migration.FndExtensionApplicationMigrator"; 
          CSADFMigratorUtil.restoreCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap,migratorExtnClass);
          CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalRestore","Finished : FNDCSMImpl restore");
          checkStatus(pCustomizationId, "restoreStatus", "ADF: Applcore Restore", offset);
           CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                                        "Finished Oracle Fusion Middleware Extensions for Applications restore.", "Finished Oracle Fusion Middleware Extensions for Applications restore.",
                                                        "Restore",false, System.currentTimeMillis(),System.currentTimeMillis(),criteriaMap);
           // The post hook runs only after both applcore restores passed their checks.
           CSMigratorUtil.checkAndCallPostModule("applcore", "Restore", pCustomizationId, criteriaMap);
                                                                   
      }
  }

  /**
   * Horizontal restore: check "restoreStatus" with offset 0, unpack CS_ADF_BACKUP.jar, restore
   * MDS, then (appsMode "true") only the extension migrator. There are no JEDI steps and no
   * pre/post module hooks.
   */
  private void startHorizontalRestore(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Throwable {
    int  offset = CSMigratorUtil.getOffsetFromCriteriaMap(criteriaMap);
    checkStatus(pCustomizationId, "restoreStatus", "ADF: MDS Restore", 0);
    this.extractOuterZip(pCustomizationId, pCustomizationSetLoc,true);
    // Same test hook as in startRestore.
    if("true".equals(System.getProperty("adf.csm.test.restore.fail"))){
      throw new Exception("This is a test exception..");
    }
    new CSMdsMigrator().restoreCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap);
    CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                                           "Finished Oracle Metadata Service (MDS) restore for horizontal.", "Finished Oracle Metadata Service (MDS) restore for horizontal.",
                                                           "Restore",false, System.currentTimeMillis(),System.currentTimeMillis(),criteriaMap);
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalRestore","Finished  mdsMigrator.startHorizontalRestore");

    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalRestore","Calling : Applcore restore migration APIs ");
    String appsMode = System.getProperty("oracle.fusion.appsMode");
    if ("true".equalsIgnoreCase(appsMode)) {
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                                "Starting Oracle Fusion Middleware Extensions for Applications restore for horizontal.", "Starting Oracle Fusion Middleware Extensions for Applications restore for horizontal.",
                                                "Restore",false, System.currentTimeMillis(),System.currentTimeMillis(),criteriaMap);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalRestore","Starting : FNDCSMImpl restore");
        String migratorExtnClass = "oracle.apps.fnd.applcore.extensions.migration.FndExtensionApplicationMigrator"; 
        CSADFMigratorUtil.restoreCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap,migratorExtnClass);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startHorizontalRestore","Finished : FNDCSMImpl restore");
        checkStatus(pCustomizationId, "restoreStatus", "ADF: Applcore Restore", offset);
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                                "Finished Oracle Fusion Middleware Extensions for Applications restore for horizontal.", "Finished Oracle Fusion Middleware Extensions for Applications restore for horizontal.",
                                                "Restore",false, System.currentTimeMillis(),System.currentTimeMillis(),criteriaMap);
    }                                              
  }
    //Interrupts the running migration thread for the given customization and mode
  private Status abortCSADFThread(Number pCustomizationId, String mode) throws InvalidReferenceException, InvalidReferenceTypeException, MetadataNotFoundException, UnsupportedUpdateException, ConcurrentMOChangeException, ValidationException, MDSException {
    Status status = Status.OTHER;
    // getAllStackTraces covers every live thread in the JVM, so the search is by name alone.
    for(Thread t : Thread.getAllStackTraces().keySet()){
      String threadName = CSADFMigratorUtil.getCSADFThreadName(pCustomizationId,mode);
      if (threadName.equals(t.getName())) {
        CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(),"abortCSADFThread", "Interrupting thread: " + threadName + " ....");
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ABORT_IN_PROGRESS", "Interrupting thread: " + 
                                     threadName + " ....", "Interrupting thread: " + threadName + " ....", mode,false, System.currentTimeMillis(),System.currentTimeMillis());
        // Interrupts only a thread that is still alive and not already interrupted; either way the
        // match counts as found.
        if (t.isAlive() && !t.isInterrupted()) {
          t.interrupt();
        }
        status = Status.SUCCESS;
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ABORT_IN_PROGRESS", "Interrupted thread: " + 
                                     threadName + " ....", "Interrupted thread: " + threadName + " ....", 
                                     mode,false, System.currentTimeMillis(),System.currentTimeMillis());
        CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(),"abortCSADFThread","Interrupted thread: " + threadName + " ....");
        break;
      }
    }
    return status;
  }
  
  /**
   * Marks the export as ABORT_IN_PROGRESS, interrupts the export thread if one is running, and
   * then writes ABORTED in the finally block whether a thread was found or not; only the message
   * differs. A failure in these steps is recorded as ERRORED instead.
   */
  public void abortExportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
    Status status = Status.OTHER;
    try {
        try {
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"abortExportCustomizationSet","Set status to: ABORT_IN_PROGRESS");
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ABORT_IN_PROGRESS", 
                                                   "Abort starting...","Abort starting...","Export",false, System.currentTimeMillis(),System.currentTimeMillis());
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"abortExportCustomizationSet","Starting interrupt routine..");
            // The ABORT_IN_PROGRESS status written just before is what makes checkStatus in a
            // running export throw, even if the interrupt goes unnoticed.
            status = abortCSADFThread(pCustomizationId,"Export");
        } catch (Throwable e) {
            CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(), "abortExportCustomizationSet", e.getLocalizedMessage());
            try {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED", e.getLocalizedMessage(), e.getLocalizedMessage(), 
                                                       "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
                // EXCEPTION is set only when the ERRORED update succeeded; otherwise status stays
                // OTHER and the finally block writes ABORTED.
                status = Status.EXCEPTION;
            } catch (Throwable t) {
                CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "abortExportCustomizationSet", t.getLocalizedMessage());
            }
        }
    } finally {
        try {
            if (status.equals(Status.OTHER)) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ABORTED", 
                                                       "Abort operation complete.","Operation Aborted....","Export",false,
                                                       System.currentTimeMillis(),System.currentTimeMillis());
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"abortExportCustomizationSet","Update the status as : ABORTED");
            } else if (status.equals(Status.SUCCESS)) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ABORTED", 
                                                       "Successfully aborted....","Successfully aborted..","Export",false, System.currentTimeMillis(),System.currentTimeMillis());
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"abortExportCustomizationSet","Update the status as : ABORTED");
            }
        } catch (Throwable t) {
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "abortExportCustomizationSet", t.getLocalizedMessage());
        }
    }

  }
  
  /**
   * Like the export abort, but ABORTED is written here only when no import thread was found. When
   * one is interrupted, that thread's own catch in importCustomizationSet or
   * backupForImportCustomizationSet writes ABORTED once it sees the interrupt or the
   * ABORT_IN_PROGRESS status.
   */
  public void abortImportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
    Status status = Status.OTHER;
    try {
        try {
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"abortImportCustomizationSet","Set status to: ABORT_IN_PROGRESS");
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ABORT_IN_PROGRESS", 
                                                   "Abort starting...","Abort starting...","Import",false,
                                                   System.currentTimeMillis(),System.currentTimeMillis());
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"abortImportCustomizationSet","Calling interrupt routine..");
            // Threads are looked up under the "Import" mode name.
            status = abortCSADFThread(pCustomizationId,"Import");
        } catch (Throwable e) {
            CSMigratorUtil.getADFLogger().severe(CSMigratorUtil.class.getName(), "abortImportCustomizationSet", e.getLocalizedMessage());
            try {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ERRORED", e.getLocalizedMessage(), e.getLocalizedMessage(), 
                                                       "Import",false, System.currentTimeMillis(),System.currentTimeMillis());
                  status = Status.EXCEPTION;
            } catch (Throwable t) {
                CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "abortImportCustomizationSet", t.getLocalizedMessage());
            }
          }
    } finally {
        try {
            // no running import to interrupt: nothing else ends the abort
            if (status.equals(Status.OTHER)) {
                CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "ABORTED", 
                                                       "Abort operation complete.","Operation Aborted....","Import",false,
                                                       System.currentTimeMillis(),System.currentTimeMillis());
                CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"abortImportCustomizationSet","Update the status as : ABORTED");
            }
        } catch (Throwable t) {
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "abortImportCustomizationSet", t.getLocalizedMessage());
        }
    }
  }
  
  /**
   * Runs the backup on the calling thread, with the same status handling as the "BackupForImport"
   * mode of run().
   */
  @Override
  public void prepareBackupForImport(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
    backupForImportCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap);
  }

    /**
     * Imports into a sandbox or, with IMPORT_MODE "ImportToMainLine", reports as a mainline
     * import. Status rows use "ImportSandbox" and "importSandboxStatus" by default, or "Import"
     * and "importStatus" for mainline. The MDS and JEDI imports run only for "ImportToSandbox";
     * the outer jar is unpacked and the applcore import runs in either case. For example,
     * "ImportToMainLine" gives: extract, MDS pre hook, JEDI post hook, then FndCSMImpl import
     * under "Import".
     */
    private void startImportOnSandboxMode( Number pCustomizationId, String sandboxId,String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Throwable{
        Integer offset = CSMigratorUtil.getOffsetFromCriteriaMap(criteriaMap);
        String importModeStr = null;
        // A null criteriaMap throws NullPointerException here, which importCustomizationSet
        // records as ERRORED.
        Object[] importModeStrArray   = criteriaMap.get("IMPORT_MODE");
        if ( importModeStrArray != null ){
          importModeStr = (String)importModeStrArray[0];
        }
        
        String sandboxImportLogString = " to Sandbox.";
        String importModeForUpdateStatus = "ImportSandbox";
        String importModeStatusAttr = "importSandboxStatus";
        
        // Any IMPORT_MODE other than "ImportToMainLine", including none, keeps the sandbox status
        // names and the " to Sandbox." suffix.
        if("ImportToMainLine".equals(importModeStr)){
          importModeForUpdateStatus = "Import";
          importModeStatusAttr = "importStatus";
          sandboxImportLogString = "";
        }
         
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Preparing import Oracle Application Development Framework (ADF)." + sandboxImportLogString,
                                             "Preparing import to Sandbox Oracle Application Development Framework (ADF)." + sandboxImportLogString, importModeForUpdateStatus,false, System.currentTimeMillis(),System.currentTimeMillis());
        
        this.extractOuterZip(pCustomizationId, pCustomizationSetLoc,false);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Outer zip extraction completed.");
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","ADF compressed file extracted.", 
                                             "ADF compressed file extracted.", importModeForUpdateStatus,false, System.currentTimeMillis(),System.currentTimeMillis());
  
        // The MDS pre hook runs in both modes, while its post hook runs only inside the sandbox
        // branch below.
        CSMigratorUtil.checkAndCallPreModule("mds", "ImportSandbox",pCustomizationId, criteriaMap);
        if ("ImportToSandbox".equals(importModeStr)){
            System.out.println( " Sandbox Mode CSADFMig Mds " +  importModeStr);
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Calling : mdsMigrator.startImport ");
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Starting Oracle Metadata Service (MDS) import"+ sandboxImportLogString, 
                                              "Starting Oracle Metadata Service (MDS) import"+ sandboxImportLogString , importModeForUpdateStatus,false, System.currentTimeMillis(),System.currentTimeMillis());
             String criteriaMapStr = null;
             StringBuffer sb = new StringBuffer();
             try {
                 for (Map.Entry<String, Object[]> entry : criteriaMap.entrySet()) {
                    sb.append(entry.getKey() + " : ");
                    sb.append( Arrays.toString(entry.getValue()) + " ");
                 }
             } catch (Exception e) {
                 CSMigratorUtil.getADFLogger().severe(CSADFMigratorThread.class.getName(), "criteriaMapToString", e.getMessage());
             }
             criteriaMapStr = sb.toString();        
             CSMigratorUtil.getADFLogger().finest(CSADFMigratorThread.class.getName(),"Import to sandbox mode Module : ADF: MDS CriteriaMap : " + criteriaMapStr );
             CSMdsMigrator mdsMigrator = new CSMdsMigrator();
             // Passed the unified sandbox id from the criteria map, not the MDS branch id that
             // run() derives from it.
             mdsMigrator.importCustomizationSetToSandbox(pCustomizationId, pCustomizationSetLoc, criteriaMap,sandboxId);
            
             
             
             CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Finished : mdsMigrator.startImport: Import ");        
             // Reads the status key chosen above, so a sandbox import watches
             // "importSandboxStatus".
             checkStatus(pCustomizationId, importModeStatusAttr, "ADF: MDS Import", offset);
             // Same test hook as the plain import, placed after the MDS sandbox import.
             if ("true".equals(System.getProperty("adf.csm.test.import.fail"))) {
                 throw new Exception("This is a test Exception...");
               }
             
             CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", "Finished MDS Import"+ sandboxImportLogString, 
                                                   "Finished MDS Import" + sandboxImportLogString, importModeForUpdateStatus,false, System.currentTimeMillis(),System.currentTimeMillis());
        
         CSMigratorUtil.checkAndCallPostModule("mds", "ImportSandbox",pCustomizationId, criteriaMap);
         
             CSMigratorUtil.checkAndCallPreModule("jedi", "ImportSandbox",pCustomizationId, criteriaMap);
             System.out.println( " Sandbox Mode CSADFMig For JEDI " +  importModeStr);
         CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"importCustomizationSet","Calling : JEDI  import migration APIs ");
         String jediArchiveFilePath = pCustomizationSetLoc + File.separator + "CS_ADF_JEDI_" + pCustomizationId +  ".jar" ;
         
         CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                             "Starting business object configurations import" + sandboxImportLogString, 
                                             "Starting business object configurations import" + sandboxImportLogString,importModeForUpdateStatus,false,System.currentTimeMillis(),System.currentTimeMillis());
         CSMigratorUtil.getADFLogger().finest(CSADFMigratorThread.class.getName(),"Import to sandbox mode Module : ADF: JEDI CriteriaMap : " + criteriaMapStr );
         CustomizationSetMigrationHelper jediMigrator = new CustomizationSetMigrationHelper();
         jediMigrator.importMetadata(jediArchiveFilePath, criteriaMap);
         CSMigratorUtil.getADFLogger().finest(CSADFMigratorThread.class.getName(),"Import mode ADf: JEDI column collision info: " + criteriaMap.get("businesseditor.CustomizationSetMigrationInfo"));
         if (criteriaMap != null) {
             CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","JEDI column collision info: " + criteriaMap.get("businesseditor.CustomizationSetMigrationInfo"));
             // Runs after the JEDI import, so it sees the criteria map as the MDS and JEDI steps
             // left it.
             CSMigratorUtil.generateSandboxMO(pCustomizationId,"Import",criteriaMap);
             
             // Same test hook as in startImport: the report file ends up "true" only when the
             // collision-info key is present.
             if("true".equals(System.getProperty("oracle.adf.csm.test.jedi.columncollision"))){
                 String fileSeparator = System.getProperty("file.separator", "/");
                 String criteriaMapReportLoc = System.getProperty("java.io.tmpdir") + fileSeparator + "csmTest";
                 String reportName = "criteriaMapReport.txt";
                 File criteriaMapReport = new File(criteriaMapReportLoc, reportName);
                 criteriaMapReport.getParentFile().mkdir();
                 FileWriter fw = new FileWriter(criteriaMapReport.getAbsoluteFile(),false);
                 BufferedWriter bw = new BufferedWriter(fw);
                 bw.write("false");
                 bw.close();
  
                 if (criteriaMap.containsKey("businesseditor.CustomizationSetMigrationInfo")){
                     fw = new FileWriter(criteriaMapReport.getAbsoluteFile(),false);
                     bw = new BufferedWriter(fw);
                     bw.write("true");
                     bw.close();
                 }
             }
         }
         CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Finished : JEDI  import migration APIs ");
         // Checked after JEDI so an error or abort flagged during it stops the import before the
         // JEDI post hook and applcore.
         checkStatus(pCustomizationId, importModeStatusAttr, "ADF: MDS Import", offset);
         
         CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                             "Finished business object configurations import"+ sandboxImportLogString, 
                                             "Finished business object configurations import"+ sandboxImportLogString,importModeForUpdateStatus,false,System.currentTimeMillis(),System.currentTimeMillis());
        }

        // Outside the sandbox branch, so the JEDI post hook runs in both modes, also when no JEDI
        // import ran.
        CSMigratorUtil.checkAndCallPostModule("jedi", "ImportSandbox",pCustomizationId, criteriaMap);
        
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Calling : Applcore import migration APIs ");
        String appsMode = System.getProperty("oracle.fusion.appsMode");
        String appsCSMSandboxMode = System.getProperty("oracle.fusion.csmSandbox.appsMode","true");
        // Needs both properties "true", case ignored, and runs only FndCSMImpl; the extension
        // migrator is not called on this path.
        if ("true".equalsIgnoreCase(appsMode) && "true".equalsIgnoreCase(appsCSMSandboxMode)) {
             CSMigratorUtil.checkAndCallPreModule("applcore", "ImportSandbox",pCustomizationId, criteriaMap);
             System.out.println( " Sandbox Mode CSADFMig Applcore " +  importModeStr);
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startImport","Starting applcore migration");
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                              "Starting Oracle Fusion Middleware Extensions for Applications import" + sandboxImportLogString, 
                                              "Starting Oracle Fusion Middleware Extensions for Applications import"+ sandboxImportLogString, importModeForUpdateStatus, 
                                              false, System.currentTimeMillis(),System.currentTimeMillis());
            String migratorClass = "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";      
          CSADFMigratorUtil.importCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, migratorClass);
    
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"importCustomizationSet","Finished applcore migration");
            checkStatus(pCustomizationId, importModeStatusAttr, "ADF: Applcore Import", offset);
            CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                              "Finished Oracle Fusion Middleware Extensions for Applications import" + sandboxImportLogString, 
                                              "Finished Oracle Fusion Middleware Extensions for Applications import"+ sandboxImportLogString, importModeForUpdateStatus,
                                              false, System.currentTimeMillis(),System.currentTimeMillis());


            CSMigratorUtil.checkAndCallPostModule("applcore", "ImportSandbox",pCustomizationId, criteriaMap);
        }
    }
    
    
    /**
     * Errors from startValidate become an ERRORED validation status; if writing that status fails
     * as well, the failure is dropped. Only Exceptions are caught here.
     */
    public void validateCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) {
        try{        
            startValidate(pCustomizationId,pCustomizationSetLoc,criteriaMap);
        }catch(Exception e) {
        try {
            CSMigratorUtil.updateValidationStatus(pCustomizationId, "ADF", "ERRORED", "Error occured in ADF Validation", "Error occured in ADF Validation.",
                                    "Validate",false, System.currentTimeMillis(),System.currentTimeMillis(),null);
        } catch(Exception e1) {
          //do nothing
        }
      }

    }
    
    /**
     * When oracle.fusion.appsMode is "true", marks validation IN_PROGRESS, unpacks CS_ADF_<id>.jar
     * and calls validateCustomizationSet(Number, String, Map) on a new FndCSMImpl instance through
     * reflection. It writes no final status of its own on success. Otherwise it only records a
     * WARNING validation status.
     */
    private  void startValidate(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Exception{
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startValidate","Calling : Applcore validation ");
        String appsMode = System.getProperty("oracle.fusion.appsMode");
        if ("true".equalsIgnoreCase(appsMode)) {
            CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"startValidate","Starting ADF Validation");
            CSMigratorUtil.updateValidationStatus(pCustomizationId, "ADF", "IN_PROGRESS", 
                                                  "Starting Oracle Fusion Middleware Extensions for Applications validate.", "Starting Oracle Fusion Middleware Extensions for Applications validate.",
                                                  "Validate",false, System.currentTimeMillis(),System.currentTimeMillis(),null);
            String migratorClass= "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";
                   
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(),"invokeCustomizationSet", "Check if the class is loaded");
            // A class the context loader cannot find makes loadClass throw ClassNotFoundException,
            // which validateCustomizationSet records as ERRORED.
            Class csMigratorClass = classLoader.loadClass(migratorClass);
            if (csMigratorClass == null) {
              CSMigratorUtil.getADFLogger().severe(CSADFMigratorUtil.class.getName(), "invokeCustomizationSet", "Migrator Class not loaded.");

            }
            // Unpacked before the call so the module jars the validator reads are in the folder.
            this.extractOuterZip(pCustomizationId, pCustomizationSetLoc,false);
    
            // Class.forName resolves through this class's own loader, separately from the
            // context-loader lookup above.
            Class fndCSMImplClass =  Class.forName("oracle.apps.fnd.applcore.oaext.model.FndCSMImpl");
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(),"getApplcoreExcludeDocForExport", "Initializing CSMdsMigrator instance..");
            Object fndcsmImplInstance = fndCSMImplClass.newInstance();
            // getDeclaredMethod needs a method declared on FndCSMImpl itself with exactly these
            // parameter types, and throws NoSuchMethodException otherwise.
            Method method = fndCSMImplClass.getDeclaredMethod("validateCustomizationSet" , Number.class, String.class, Map.class);
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(),"getApplcoreExcludeDocListForExport", "Invoking getApplcoreExcludeDocListForExport...");
            try {
              // Exceptions thrown by the validator arrive wrapped in InvocationTargetException;
              // they are logged with their stack trace and rethrown.
              method.invoke(fndcsmImplInstance, pCustomizationId, pCustomizationSetLoc, criteriaMap);
              CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"importCustomizationSet","Finished applcore migration");
            } catch (Exception e) {
              CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigratorUtil.class.getName(), "getApplcoreExcludeDocListForExport",e.getLocalizedMessage(), e);                                             
              throw e;
            }
        } else {
            CSMigratorUtil.updateValidationStatus(pCustomizationId, "ADF", "WARNING", "Error occured in ADF Validation" , "Error occured in ADF Validation.",
                                                                      "Validate",false, System.currentTimeMillis(),System.currentTimeMillis(),null);
            
        }       
    }

  /**
   * Exports a sandbox: MDS exportSandbox runs only when the sandbox lists the MDS common
   * repository, then FndCSMImpl (not the extension migrator or JEDI) when both apps properties are
   * "true". The outer jar is built with the NORMAL context, so every NORMAL module jar present in
   * the folder is included along with the merged CSV.
   */
  private void startSandboxExport(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Throwable {
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Set status to: IN_PROGRESS");
     // Only the first element is used; exportCustomizationSet has already checked that "sandboxId"
     // holds at least one.
     String sandboxId =(String) criteriaMap.get("sandboxId")[0];
    SandboxSupport support = SandboxSupport.getInstance();     
    Sandbox sandbox = support.getSandbox(sandboxId);
    List<SandboxedRepository> repositoryList = support.getRepositories(sandbox);
    for(SandboxedRepository repo: repositoryList) { 
      // The same repository id run() uses to find a sandbox's MDS branch; a sandbox without it
      // skips the MDS export.
      if(repo.getId().equals("oracle.adf.unifiedsandbox.repository.MdsCommonRepository")){
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Starting Oracle Sandbox Metadata Service (MDS) export.", "Starting MDS Export...", 
                                     "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Calling  mdsMigrator.exportCustomizationSet");
        CSMdsMigrator mdsMigrator = new CSMdsMigrator();
        mdsMigrator.exportSandbox(pCustomizationId, pCustomizationSetLoc, criteriaMap);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Finished  mdsMigrator.exportCustomizationSet");
        // Checked right after the MDS export, so an error or abort flagged during it stops the
        // export before applcore.
        checkStatus(pCustomizationId, "exportStatus", "ADF: MDS Export" , 0);
      }
    }  
    CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Calling : Applcore export migration APIs ");
    String appsMode = System.getProperty("oracle.fusion.appsMode");
    String appsCSMSandboxMode = System.getProperty("oracle.fusion.csmSandbox.appsMode","true");
    // Both properties must be "true", case ignored; csmSandbox.appsMode defaults to "true" when
    // unset.
    if ("true".equalsIgnoreCase(appsMode) && "true".equalsIgnoreCase(appsCSMSandboxMode)) {
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Starting Oracle Fusion Middleware Extensions for Applications export.", 
                                          "Starting Oracle Fusion Middleware Extensions for Applications export.", 
                                          "Export",false, System.currentTimeMillis(),System.currentTimeMillis());
        String migratorClass = "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Starting : FNDCSMImpl export migration APIs ");
        CSADFMigratorUtil.exportCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, migratorClass);
        CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(),"exportCustomizationSet","Finished : FNDCSMImpl export migration APIs ");
        checkStatus(pCustomizationId, "exportStatus", "ADF: Applcore Export", 0);
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS","Finished Oracle Fusion Middleware Extensions for  Applications Sandbox export.", 
                                          "Finished Oracle Fusion Middleware Extensions for Applications Sandbox export.", "Export",false,
                                          System.currentTimeMillis(),System.currentTimeMillis());

        }
    
    //Create the Outer Zip for Sandbox mode
    
    createOuterADFZip(pCustomizationId, pCustomizationSetLoc, TransferContext.NORMAL);
  }  
 
}
