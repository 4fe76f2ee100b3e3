package oracle.adfinternal.customizationset.util;

import java.lang.reflect.Method;
import java.util.Map;

import oracle.adf.share.customizationset.CSMigrator;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.javatools.resourcebundle.BundleFactory;

/**
 * Entry points that run a customization set operation on a migrator class named at runtime. Each
 * public method fixes the mode string, and invokeCustomizationSet loads, instantiates and
 * dispatches the migrator.
 */
public class CSADFMigratorUtil {
     
    // Fusion Apps Property to recognize situations in which Customization UI
    // is executed in context of a Fusion Apps Runtime
    public final static String FUSION_APPS_MODE_PROPERTY =
        "oracle.fusion.appsMode";
    
    // Property for Fusion Sandbox Migration of ADF Customizations
    public final static String FUSION_APPS_SANDBOX_MODE_PROPERTY =
        "oracle.fusion.csmSandbox.appsMode";
    
   // Fusion Jedi Property to recognize situations in which Customization UI
   // is executed in context of a Fusion Apps Jedi
    public final static String FUSION_JEDI_SANDBOX_MODE_PROPERTY =
           "oracle.fusion.csmSandbox.jediMode";
  
 
    public static final String CSM_ADF_APPLCORE_CLASS = "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";
    public static final String CSM_ADF_APPLCORE_HORIZONTAL_CLASS = "oracle.apps.fnd.applcore.extensions.migration.FndExtensionApplicationMigrator";


  /**
   * This method will be called by importCustomizationSet and exportCustomizationSet methods.
   * It loads the given migrator class and invokes the operation for the given mode.
   * @param pCustomizationId
   * @param pCustomizationSetLoc
   * @param criteriaMap
   * @param mode
   * @param migratorClass
   */
    private static void invokeCustomizationSet(Number pCustomizationId,String pCustomizationSetLoc,final Map<String,Object[]> criteriaMap,
                         final String mode, final String migratorClass) throws ClassNotFoundException, InstantiationException, 
                                                                               IllegalAccessException {
        
       
      try{
        
          // A null or empty class name is logged as severe and the method returns normally. The
          // caller gets no exception, and no operation runs.
          if(null == migratorClass || migratorClass.isEmpty()){
              
              CSMigratorUtil.getADFLogger().severe(CSADFMigratorUtil.class.getName(), 
                                                   "invokeCustomizationSet", "Migrator Class not found.");
                return;

              
          }
          
          //Initialize 
          CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(),
                  "invokeCustomizationSet", "Init class loader");       

          
          // The loader is read from the current thread, so the result depends on which thread
          // calls the public entry point.
          ClassLoader cLoader = Thread.currentThread().getContextClassLoader();
            
            
          CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(),
                                 "invokeCustomizationSet", "Check if the class is loaded");       
            
          // Loading goes through the thread's context class loader, so the migrator class must be
          // visible to the loader of the calling thread, not only to this class's loader.
          Class csMigratorClass = cLoader.loadClass(migratorClass);
            
            
          if( null == csMigratorClass){
                CSMigratorUtil.getADFLogger().severe(CSADFMigratorUtil.class.getName(), 
                                                                 "invokeCustomizationSet", "Migrator Class not loaded.");                        
          }
            
          //Create Migrator object
          CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(),
                                 "invokeCustomizationSet", "Cast to CS migrator");   

            
          // The migrator needs a no-argument constructor that newInstance can reach. It must also
          // implement CSMigrator, or the cast fails inside the try and is rethrown wrapped.
          CSMigrator csMigratorImpl =(CSMigrator) csMigratorClass.newInstance();
            
            
          CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(),
                                 "invokeCustomizationSet", "Call the  method");  

          callModeMethod(csMigratorImpl,pCustomizationId,pCustomizationSetLoc,criteriaMap,mode);		
          
      }catch(Throwable e){
          
            CSMigratorUtil.getADFLogger().severe(CSADFMigratorUtil.class.getName(),
                                   "invokeCustomizationSet", e.getLocalizedMessage());
            // Every failure is wrapped here, including a class that is not found, cannot be
            // instantiated or is not a CSMigrator. The checked exceptions in the signature
            // therefore never leave this method, and callers see a RuntimeException whose cause is
            // the original error.
            throw new RuntimeException(e);
                  
      }
    }
        


    private static void callModeMethod(final CSMigrator csMigratorImpl,
                                              final Number pCustomizationId, final String pCustomizationSetLoc,
                                              final Map<String, Object[]> criteriaMap, final String mode) throws Exception {
        
        //Invoke the appropriate method
        CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(),
                                              "callModeMethod", "Call the  method");  
     
        // Mode matching is exact and case-sensitive. It must use the same strings the public entry
        // points pass in: Export, Import, Restore, BackupForImport, Abort_Export and Abort_Import.
        if("Export".equals(mode)){
              CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(),
                                              "callModeMethod", "Calling Export...");  
              csMigratorImpl.exportCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap);
          
        }else if("Import".equals(mode)){
              CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(),
                                              "callModeMethod", "Calling Import...");  
              csMigratorImpl.importCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap);
                 
        }else if("Restore".equals(mode)){
              CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(),
                                              "callModeMethod", "Calling Restore...");  
              csMigratorImpl.restoreCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap);  
                 
        }else if("BackupForImport".equals(mode)){
              CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(),
                                              "callModeMethod", "Calling prepareForImport...");  
              csMigratorImpl.prepareBackupForImport(pCustomizationId, pCustomizationSetLoc, criteriaMap);
        }else if("Abort_Export".equals(mode) || "Abort_Import".equals(mode)){
              CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(),
                                              "callModeMethod", "Calling " + mode + "...");  
              // the aborts are not part of CSMigrator: call the migrator's own
              String abortMethod = "Abort_Export".equals(mode) ? "abortExportCustomizationSet" : "abortImportCustomizationSet";
              // getMethod finds only public methods, with exactly the parameter types (Number,
              // String, Map), on the migrator's runtime class or its supertypes. A missing method
              // surfaces as NoSuchMethodException. Anything the abort method throws arrives
              // wrapped in InvocationTargetException, and both are rewrapped by
              // invokeCustomizationSet.
              csMigratorImpl.getClass().getMethod(abortMethod, Number.class, String.class, Map.class)
                            .invoke(csMigratorImpl, pCustomizationId, pCustomizationSetLoc, criteriaMap);
        }else{
              // An unrecognised mode is only logged. No migrator method runs, and the caller sees
              // a normal return.
              CSMigratorUtil.getADFLogger().severe(CSADFMigratorUtil.class.getName(),
                                                              "callModeMethod", "No valid operation passed !");

                 
        }
    }
    
    
    /**
     * This method will call the export method for the specified customization.
     * @param pCustomizationId
     * @param pCustomizationSetLoc
     * @param criteriaMap
     */
    public static void exportCustomizationSet(Number pCustomizationId,
                                              String pCustomizationSetLoc,
                                              Map<String,Object[]> criteriaMap,String migratorClass) throws ClassNotFoundException, InstantiationException, 
                                                                                                            IllegalAccessException {
        CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), "exportCustomizationSet", "Calling Export...");  
        invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, "Export",migratorClass);
    }

    /**
     * This method will call the import method for the specified customization.
     * @param pCustomizationId
     * @param pCustomizationSetLoc
     * @param criteriaMap
     */
    public static void importCustomizationSet(Number pCustomizationId,
                                              String pCustomizationSetLoc,
                                              Map<String,Object[]> criteriaMap,String migratorClass) throws ClassNotFoundException, InstantiationException, 
                                                                                                            IllegalAccessException {
      CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), "importCustomizationSet", "Calling Import...");  
      invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, "Import",migratorClass);
    }

    /**
     * This method will backup customizatinos prior to importing another customization of the same name.
     * @param pCustomizationId
     * @param pCustomizationSetLoc
     * @param criteriaMap
     */
    public static void prepareBackupForImport(Number pCustomizationId,
                                              String pCustomizationSetLoc,
                                              Map<String,Object[]> criteriaMap ,String migratorClass) throws ClassNotFoundException, InstantiationException, 
                                                                                                           IllegalAccessException {
    CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), 
                                   "prepareBackupForImport", "Calling Prepare for Import...");  
        invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, "BackupForImport",migratorClass);
    }

    /**
     * This method will restore customizations after a failed attempt to import.
     * @param pCustomizationId
     * @param pCustomizationSetLoc
     * @param criteriaMap
     */
    public static void restoreCustomizationSet(Number pCustomizationId,
                                               String pCustomizationSetLoc,
                                               Map<String,Object[]> criteriaMap,String migratorClass) throws ClassNotFoundException, InstantiationException, 
                                                                                                             IllegalAccessException {

      CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), 
                             "restoreCustomizationSet", "Calling Restore...");  
      invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, "Restore",migratorClass);
    }
    
    
    /**
     * This method will invoke the migrator in abort export mode for the specified customization.
     * @param pCustomizationId
     * @param pCustomizationSetLoc
     * @param criteriaMap
     */
    public void abortExportCustomizationSet(Number pCustomizationId,
                                              String pCustomizationSetLoc,
                                              Map<String,Object[]> criteriaMap,String migratorClass) throws ClassNotFoundException, InstantiationException, 
                                                                                                            IllegalAccessException {
        // Unlike the other entry points, the two abort methods are instance methods, so the caller
        // needs an instance of this class.
        CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), 
                                   "invokeCustomizationSet", "Calling Restore...");  
        invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, "Abort_Export",migratorClass);
    }
    
    /**
     * This method will invoke the migrator in abort import mode for the specified customization.
     * @param pCustomizationId
     * @param pCustomizationSetLoc
     * @param criteriaMap
     */
    public void abortImportCustomizationSet(Number pCustomizationId,
                                              String pCustomizationSetLoc,
                                              Map<String,Object[]> criteriaMap,String migratorClass) throws ClassNotFoundException, InstantiationException, 
                                                                                                            IllegalAccessException {
      
            CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(), 
                                   "invokeCustomizationSet", "Calling Abort...");  
            invokeCustomizationSet(pCustomizationId, pCustomizationSetLoc, criteriaMap, "Abort_Import",migratorClass);
    }
    
    
    /**
     * This method will generate the thread name.
     * This method will use the given customizationID and the mode to generate
     * the thread name.
     * @param pCustomizationId - customization ID
     * @param mode - import/export mode
     * @return - the thread name
     */
    public static String getCSADFThreadName(Number pCustomizationId, String mode) {
        StringBuilder builder = new StringBuilder();     
        // For example, id 42 with mode "Export" gives "CSM_ADF_Export_42". A null id or mode
        // appears as the text "null".
        return builder
                    .append("CSM_ADF")
                    .append("_")
                    .append(mode)
                    .append("_")
                    .append(pCustomizationId)
                    .toString();        
    }
    
      /**
       * Method to retrieve the actual Profile Option Value from the session
       */
    public static String getProfileOptionFromSession(String profileOption) throws Exception{
          
          String className = "oracle.apps.fnd.applcore.common.ApplSessionUtil";
          String invokeMethod = "getProfileValue";
          String resultStr = null;
          String appsMode = System.getProperty(FUSION_APPS_MODE_PROPERTY);
          // The session lookup runs only when the apps-mode system property is "true", ignoring
          // case. In every other case, including an unset property, the method returns null
          // without touching ApplSessionUtil.
          if("true".equalsIgnoreCase(appsMode)){
              Class    paramString[] = new Class[] { String.class };
              // Class.forName resolves the class through this class's own loader, not through the
              // context loader used for migrators.
              Class cls = Class.forName(className);
              // getDeclaredMethod matches only a method declared directly on ApplSessionUtil that
              // takes a single String. Because it is invoked with a null target, the method has to
              // be static.
              Method method = cls.getDeclaredMethod(invokeMethod,paramString);
              Object resultObj = method.invoke(null,profileOption);
              // A null profile value stays null. Any other value is converted with toString.
              if(null!=resultObj){
                  //actual profile value from session
                  resultStr = resultObj.toString();
              }
        }
          CSMigratorUtil.logInfo(CSADFMigratorUtil.class.getName(),"getProfileOptionFromSession", "Profile Option Value "+resultStr );

          return resultStr;
          
      }
    
    
    public static String getBundleString(String key){
        
        // The bundle is fetched again on every call. getString throws MissingResourceException for
        // a key that the bundle does not contain.
        java.util.ResourceBundle bundle =
        BundleFactory.
           getBundle("oracle.adfinternal.customizationset.csADFMigrationBundle");

        return bundle.getString(key);
        
    }


}
