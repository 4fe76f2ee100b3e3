/*
 * Starts ADF customization-set migration work and supplies the MDS namespace patterns that decide
 * which documents take part. Each operation method appends an ADF subdirectory to the given
 * location and builds a CSADFMigratorThread tagged with an operation string such as Import or
 * Abort_Export. It then attaches a CSADFUncaughtExceptionHandler, starts the thread and returns
 * without waiting, so callers learn the outcome only through that thread's own work and logging.
 * The vertical namespace method reads the vertical entry of the criteria map and combines fixed
 * paths with lists from CSMdsMigratorUtil. The horizontal one relies on that utility alone, and
 * both exclude methods return an empty list.
 */
package oracle.adfinternal.customizationset;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.CSMigratorExtension;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.customizationset.mds.CSMdsConstants;
import oracle.adfinternal.customizationset.mds.util.CSMdsMigratorUtil;
import oracle.adfinternal.customizationset.util.CSADFMigratorUtil;

/**
 * Keeps no fields, so calls share nothing through the instance and several migration threads may
 * be started from it at once.
 */
public class CSADFMigratorImpl implements CSMigrator, CSMigratorExtension{

  @Override
  public void importCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc,
                                     Map<String, Object[]> criteriaMap) {

    // Reassigning the parameter makes the thread work inside the ADF subdirectory: with a slash as
    // separator, a location of /data/cs becomes /data/cs/ADF.
    pCustomizationSetLoc = pCustomizationSetLoc + File.separator + "ADF";
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "importCustomizationSet", 
                           "Starting import thread for CS ID: " + pCustomizationId + " ....");
    // Constructing the thread runs nothing; the handler is attached before start so that an
    // exception thrown as soon as the thread begins still reaches it.
    Thread importThread = new CSADFMigratorThread(pCustomizationId, pCustomizationSetLoc,
                                                  criteriaMap,
                                                  "Import");
    // The name comes from CSADFMigratorUtil using the id and operation string, so each running job
    // can be picked out in thread listings.
    importThread.setName(CSADFMigratorUtil.getCSADFThreadName(pCustomizationId,
                                                              "Import"));
    importThread.setUncaughtExceptionHandler(new CSADFUncaughtExceptionHandler());
    // start returns at once, so this method completes before the import does and reports nothing
    // about its success; the log line after it only records that the thread was launched.
    importThread.start();
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "importCustomizationSet", 
                           "Started import thread for CS ID: " + pCustomizationId + " ....");

  }

  @Override
  public void exportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc,
                                     Map<String, Object[]> criteriaMap) {

    // Export is the only operation here that creates the ADF directory, including any missing
    // parents, before its thread starts; mkdirs leaves an existing directory as it is.
    pCustomizationSetLoc = pCustomizationSetLoc + File.separator + "ADF";
    // Create the directory
    new File(pCustomizationSetLoc).mkdirs();

    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "exportCustomizationSet", 
                           "Starting export thread  for CS ID:" + pCustomizationId + "....");
    Thread exportThread =
      new CSADFMigratorThread(pCustomizationId, pCustomizationSetLoc, criteriaMap,
                              "Export");
    exportThread.setName(CSADFMigratorUtil.getCSADFThreadName(pCustomizationId,
                                                              "Export"));
    exportThread.setUncaughtExceptionHandler(new CSADFUncaughtExceptionHandler());
    exportThread.start();
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "exportCustomizationSet", 
                           "Started export thread  for CS ID: " + pCustomizationId + "....");

  }

  @Override
  public void restoreCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc,
                                      Map<String, Object[]> criteriaMap) {
    pCustomizationSetLoc = pCustomizationSetLoc + File.separator + "ADF";
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "restoreCustomizationSet", 
                           "Starting restore thread  for CS ID: " + pCustomizationId + "...");
    // Same hand-off as import with the Restore operation, but no name is set, so the thread keeps
    // the default name the JVM assigns.
    Thread restoreThread =
      new CSADFMigratorThread(pCustomizationId, pCustomizationSetLoc, criteriaMap,
                              "Restore");
    restoreThread.setUncaughtExceptionHandler(new CSADFUncaughtExceptionHandler());
    restoreThread.start();
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "restoreCustomizationSet", 
                           "Started restore thread for CS ID: " + pCustomizationId + "....");
  }

  public void abortExportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc,
                                          Map<String, Object[]> criteriaMap) {
    pCustomizationSetLoc = pCustomizationSetLoc + File.separator + "ADF";
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "abortExportCustomizationSet", 
                           "Starting abort export thread  for CS ID: " + pCustomizationId + "...");
    // Abort_Export follows the restore pattern, with a default thread name and a background run.
    Thread abortExportThread =
      new CSADFMigratorThread(pCustomizationId, pCustomizationSetLoc, criteriaMap,
                              "Abort_Export");
    abortExportThread.setUncaughtExceptionHandler(new CSADFUncaughtExceptionHandler());
    abortExportThread.start();
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "abortExportCustomizationSet", 
                           "Started restore thread for CS ID: " + pCustomizationId + "....");
  }

  public void abortImportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc,
                                          Map<String, Object[]> criteriaMap) {
    pCustomizationSetLoc = pCustomizationSetLoc + File.separator + "ADF";
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "abortImportCustomizationSet", 
                           "Starting abort import  thread  for CS ID: " + pCustomizationId + "...");
    // Abort_Import likewise runs in the background under a default thread name.
    Thread abortImportThread =
      new CSADFMigratorThread(pCustomizationId, pCustomizationSetLoc, criteriaMap,
                              "Abort_Import");
    abortImportThread.setUncaughtExceptionHandler(new CSADFUncaughtExceptionHandler());
    abortImportThread.start();
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "abortImportCustomizationSet", 
                           "Started  abort import thread for CS ID: " + pCustomizationId + "....");
  }

  @Override
  public void prepareBackupForImport(Number pCustomizationId, String pCustomizationSetLoc,
                                     Map<String, Object[]> criteriaMap) {

    pCustomizationSetLoc = pCustomizationSetLoc + File.separator + "ADF";
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "prepareBackupForImport", 
                           "Starting prepareBackupForImport thread  for CS ID: " + pCustomizationId +
                           "...");
    // The caller gets control back before any backup has been made, so work that depends on it
    // cannot assume it is finished when this method returns.
    Thread backupThread =
      new CSADFMigratorThread(pCustomizationId, pCustomizationSetLoc, criteriaMap,
                              "BackupForImport");
    backupThread.setUncaughtExceptionHandler(new CSADFUncaughtExceptionHandler());
    backupThread.start();
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "prepareBackupForImport", 
                           "Started prepareBackupForImport thread for CS ID: " + pCustomizationId +
                           "....");
  }

  /**
   * Returns null when criteriaMap has no vertical entry or an empty array, when the first
   * element's map is empty, or when verticalShortName is missing or empty. Otherwise it returns a
   * new mutable list in this order: vertical path, session path, persdef base docs, extension
   * pattern, resource bundle patterns, then applcore vertical namespaces. criteriaMap itself must
   * not be null.
   */
  @Override
  public List<String> getListOfMDSVerticalNameSpaces(Map<String, Object[]> criteriaMap) {
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "getListOfMDSVerticalNameSpaces", 
                           "get the list of base docs for verticals");

    List<String> namespaceList = null;
    Object[] listOfObjects = criteriaMap.get("vertical");
    if (listOfObjects != null && listOfObjects.length != 0) {
      @SuppressWarnings("unchecked")
      Map<String, String> verticalDetailsMap = (Map<String, String>)listOfObjects[0];
      if (verticalDetailsMap.isEmpty()) {
        return null;
      }
      String verticalShortName = verticalDetailsMap.get("verticalShortName");
      if (verticalShortName != null && !verticalShortName.isEmpty()) {
        // add vertical and session namespace paths
        String verticalNS = "/oracle/extension/" + verticalShortName + "/**";
        String sessionNS = "/sessiondef/oracle/extension/" + verticalShortName + "/**";

        namespaceList = new ArrayList<String>();
        namespaceList.add(verticalNS);
        namespaceList.add(sessionNS);

          // add the common base doc paths
        namespaceList.addAll(CSMdsConstants.NS_PERSDEF_BASE_DOC);
        // add the extension namespace
        namespaceList.add("/**/__extension__/**");

          //for resource bundle
          List<String> resourceBundleNSList = CSMdsMigratorUtil.getResourceBundleNamespaceList();
          //check if  there are any resource bundle namespace available
          if(resourceBundleNSList != null && !resourceBundleNSList.isEmpty()){
              String resourceBundleNS;
              for(String resourceBundleNSPrefix: resourceBundleNSList){
                 resourceBundleNS = resourceBundleNSPrefix + "/**";
                 namespaceList.add(resourceBundleNS);
                CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "getListOfMDSVerticalNameSpaces", 
                                        "Added Resource bundle NS: " + resourceBundleNS);
              }
            }
          else{
              CSMigratorUtil.getADFLogger().warning(CSADFMigratorImpl.class.getName(), "getListOfMDSVerticalNameSpaces", 
                                      "Resource bundle namespace is empty.");
          }
          
          // Applcore vertical namespaces are looked up from the whole criteria map and appended
          // last; when none come back, the list still holds every entry built above.
          List<String> applCoreVerticalNameSpaceList =
              CSMdsMigratorUtil.getApplcoreVerticalNamespaces(criteriaMap);
          if (applCoreVerticalNameSpaceList != null && !applCoreVerticalNameSpaceList.isEmpty()) {
              namespaceList.addAll(applCoreVerticalNameSpaceList);
          }
          else{
              CSMigratorUtil.getADFLogger().warning(CSADFMigratorImpl.class.getName(), "getListOfMDSVerticalNameSpaces", 
                                      "Global menu vertical customizations list for applcore is empty.");
          }
         if( namespaceList != null && !namespaceList.isEmpty()){
             CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "getListOfMDSVerticalNameSpaces", 
                                "Base docs to be includede as part of ADF:");
             // Logs each collected pattern on its own line, recording exactly what the ADF part
             // will include.
             for(String baseDoc: namespaceList){
                 CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "getListOfMDSVerticalNameSpaces", 
                                        baseDoc);
             }
          }
      }
      else {
           CSMigratorUtil.getADFLogger().warning(CSADFMigratorImpl.class.getName(), "getListOfMDSVerticalNameSpaces", 
                                  "Vertical Short name is null or empty");
        return null;
      }
    }

    // Reached with null when the vertical entry is absent or its array is empty, so callers must
    // handle a null result as well as a list.
    return namespaceList;
  }

  /**
   * Nothing is excluded for verticals; Collections.emptyList is immutable, so callers must not add
   * to the returned list.
   */
  public List<String> getListOfMDSVerticalExcludeNameSpaces(Map<String, Object[]> criteriaMap) {
    return Collections.emptyList();
  }

  /**
   * Unlike the vertical method, this never returns null: a null or empty applcore result is
   * replaced by an immutable empty list, and a non-empty one is returned as the utility supplied
   * it.
   */
  @Override
  public List<String> getListOfMDSHorizontalNameSpaces(Map<String, Object[]> criteriaMap) {
    CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "getListOfMDSHorizontalNameSpaces", 
                           "get the list of base docs for verticals");
    List<String> namespaceList = null;
    // Get horizontal components from applcore.
    namespaceList = CSMdsMigratorUtil.getApplcoreHorizontalNamespaces(criteriaMap);
    if (namespaceList == null || namespaceList.isEmpty()) {
      CSMigratorUtil.getADFLogger().warning(CSADFMigratorImpl.class.getName(), "getListOfMDSHorizontalNameSpaces", 
                             "Horizontal customizations list for applcore is empty.");
      namespaceList = Collections.emptyList();
      }
    return namespaceList;
    }
  
  /**
   * Horizontal exclusions are likewise always empty and immutable.
   */
  public List<String> getListOfMDSHorizontalExcludeNameSpaces(Map<String, Object[]> criteriaMap) {
      return Collections.emptyList();
    }

  public void prepareSandbox(Number pCustomizationId, String pCustomizationSetLoc,
                                     Map<String, Object[]> criteriaMap) {
      
      pCustomizationSetLoc = pCustomizationSetLoc + File.separator + "ADF";
      CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "prepareSandbox",
                             "Starting prepareSandbox thread for CS ID: " + pCustomizationId + " ....");
      // Runs the PrepareSandboxForImport operation on the ADF subdirectory and, like import and
      // export, names its thread after the id and operation.
      Thread importThread = new CSADFMigratorThread(pCustomizationId, pCustomizationSetLoc,
                                                    criteriaMap,
                                                    "PrepareSandboxForImport");
      importThread.setName(CSADFMigratorUtil.getCSADFThreadName(pCustomizationId,
                                                                "PrepareSandboxForImport"));
      importThread.setUncaughtExceptionHandler(new CSADFUncaughtExceptionHandler());
      importThread.start();
      CSMigratorUtil.logInfo(CSADFMigratorImpl.class.getName(), "prepareSandbox",
                             "Started prepareSandbox for CS ID: " + pCustomizationId + " ....");

    }
}
