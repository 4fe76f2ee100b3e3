/*
 * Registers ADF as a migration service and adds entry points around that work. Validation follows
 * the migrator's pattern: the location gets an ADF subdirectory, and a named Validate thread with
 * an uncaught-exception handler is started while the method returns at once. The module hooks act
 * only when mode is Import or ImportSandbox. For the mds module, the pre hook cleans MDS metadata
 * from the archive jar on the caller's thread, and the post hook only logs.
 */
package oracle.adfinternal.customizationset;

import java.io.File;
import java.util.Map;

import oracle.adf.businesseditor.model.csm.CustomizationSetMigrationHelper;
import oracle.adf.share.customizationset.spi.CSMigratorService;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.customizationset.util.CSADFMigratorUtil;

public class CSADFMigratorService extends CSMigratorService {

  public CSADFMigratorService() {
    // Passes ADF to CSMigratorService, the same string used as the subdirectory appended
    // throughout this code.
    super("ADF");
  }

  public void validateCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc,
                                       Map<String, Object[]> criteriaMap) {
    pCustomizationSetLoc = pCustomizationSetLoc + File.separator + "ADF";
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "importCustomizationSet", 
                           "Starting import thread for CS ID: " + pCustomizationId + " ....");
    Thread validateThread = new CSADFMigratorThread(pCustomizationId, pCustomizationSetLoc,
                                                    criteriaMap,
                                                    "Validate");
    validateThread.setName(CSADFMigratorUtil.getCSADFThreadName(pCustomizationId,
                                                                "Validate"));
    validateThread.setUncaughtExceptionHandler(new CSADFUncaughtExceptionHandler());
    validateThread.start();
  }
  
  public void preModuleHook(Number pCustomizationId, 
                            String pCustomizationSetLoc, 
                            Map<String, Object[]> criteriaMap, 
                            String mode, 
                            String moduleName) {
      // Comparing the literal against mode means a null mode skips the hook instead of throwing;
      // this match is case-sensitive, while moduleName below is matched ignoring case and must not
      // be null in these modes.
      if ("ImportSandbox".equals(mode) || 
          "Import".equals(mode)) {       
          CSMigratorUtil.getADFLogger().finest(CSADFMigratorService.class.getName(),
                                               "startImport", "start calling pre for module: " +
                                               moduleName);
          if (moduleName.equalsIgnoreCase("mds")) {          
              CSMigratorUtil.getADFLogger().finest(CSADFMigratorService.class.getName(),
                                                   "startImport", "start calling pre for JEDI");
              CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(), "startImport", 
                                     "before pre JEDI");
              // path of the MDS archive inside the ADF directory
              String mdsArchiveFilePath =
                  pCustomizationSetLoc + File.separator + "ADF" +
                  File.separator + "CS_ADF_MDS_" + pCustomizationId +
                  ".jar";
              // Runs synchronously, so the hook returns only after cleanUpMDSMetadata finishes.
              // The path adds ADF itself, so pCustomizationSetLoc here is the base location: /cs
              // with id 42 gives /cs/ADF/CS_ADF_MDS_42.jar.
              CustomizationSetMigrationHelper.cleanUpMDSMetadata(mdsArchiveFilePath);
              CSMigratorUtil.logInfo(CSADFMigratorThread.class.getName(), "startImport", 
                                     "after pre JEDI");
              CSMigratorUtil.getADFLogger().finest(CSADFMigratorService.class.getName(),
                                                   "startImport", "end calling pre for JEDI");
          }
      }
  }

  public void postModuleHook(Number pCustomizationId, 
                            String pCustomizationSetLoc, 
                            Map<String, Object[]> criteriaMap, 
                            String mode, 
                            String moduleName) {
      // Only logs at finest level in the import modes; other modes and modules do nothing.
      if ("ImportSandbox".equals(mode) ||
          "Import".equals(mode)) {
        
        CSMigratorUtil.getADFLogger().finest(CSADFMigratorService.class.getName(),
                                               "startImport", "start calling post for module: " +
                                               moduleName);       
      }
  }

}
