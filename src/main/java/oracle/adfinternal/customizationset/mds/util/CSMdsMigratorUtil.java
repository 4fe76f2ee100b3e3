/*
 * Builds MDS lifecycle-management export and import parameters from a criteria map, runs the
 * transfer through LCMManager, and turns the TransferResults into a Status. Each public transfer
 * entry point works in the same order: it builds the parameters, records an IN_PROGRESS status
 * through CSMigratorUtil, then calls a private runner that times the transfer, logs it and maps
 * the outcome through processAndLogResults. Export picks a normal, vertical or horizontal builder
 * from the extension keys in the criteria map, and export runners also append the transferred
 * document names to a per-customization CSV file. Other helpers call applcore classes by
 * reflection only when the apps mode system property is "true", build a DB metadata repository
 * from adf-config property elements, and create a restore label. The shared input is the criteria
 * map, whose values are Object arrays that the code reads only at index zero.
 */
package oracle.adfinternal.customizationset.mds.util;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adf.share.customizationset.CSMigratorExtension;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.perf.Timer;
import oracle.adf.share.perf.TimerToken;
import oracle.adf.share.sandbox.MetadataRepositoryBaseline;
import oracle.adf.share.sandbox.MetadataRevision;
import oracle.adf.unifiedsandbox.util.SandboxUtil;
import oracle.adfinternal.customizationset.mds.CSMdsConstants;
import oracle.adfinternal.customizationset.mds.CSMdsMigrator;
import oracle.javatools.resourcebundle.ResourceBundleManager;
import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.mds.config.MDSConfigurationException;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;
import oracle.mds.lcm.api.ExportParameters;
import oracle.mds.lcm.api.ImportParameters;
import oracle.mds.lcm.api.ImportToSandboxParameters;
import oracle.mds.lcm.api.LCMManager;
import oracle.mds.lcm.api.SandboxExportParameters;
import oracle.mds.lcm.api.TransferResults;
import oracle.mds.lcm.exception.MDSLCMException;
import oracle.mds.naming.Namespace;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.MetadataRepository;
import oracle.mds.persistence.stores.db.DBMetadataRepository;
import oracle.mds.versioning.VersionHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers for exporting and importing MDS customization sets through the LCM APIs.
 */
public class CSMdsMigratorUtil {
        
    /**
     * Runs the LCM export under an INFO timer and returns a Status. Any Throwable inside the try,
     * from the export itself, from result processing or from CSV writing, is logged at SEVERE and
     * becomes ERROR instead of propagating. Callers therefore see transfer failures only through
     * the returned value. Only the LCMManager and timer lookups before the try can still throw.
     */
    private static Status exportMDSCustomizationLCM(ExportParameters expParam, Number pCustomizationId, String pCustomizationSetLoc) throws MDSException {
        Status result = Status.OTHER;
        LCMManager lcmManager = LCMManager.getInstance();
        TransferResults tResults = null;
        TimerToken token = null;
        Timer mTimer = Timer.createTimer(Level.INFO, "oracle/adf/csm/CSMdsMigratorUtil", "exportMDSCustomizationLCM", "Export Timer Info");
        CSMigratorUtil.getADFLogger().info(CSMdsMigratorUtil.class.getName(), "exportMDSCustomizationLCM", "Transfering in context of Application:" + getCurrentAppName());
        try {
            // The token is stopped only after a successful export. If exportMetadata throws,
            // stopWithToken is skipped, and the finally block still passes the token to
            // cleanupWithToken.
            token = mTimer.startWithToken();
            tResults = lcmManager.exportMetadata(expParam);
            mTimer.stopWithToken(token);
            // The CSV is written right after the Status is computed, whatever that Status is. An
            // export that ends in ERROR or NO_DATA still appends its successful and deleted
            // document names to the CSV file.
            result = processAndLogResults(tResults, "Export");
            /* Create the CSV file */
            createMDSCSV(tResults, pCustomizationId, pCustomizationSetLoc);
         } catch (Throwable e) {
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigratorUtil.class.getName(), "exportMDSCustomizationLCM", e.getLocalizedMessage(), e);
            result = Status.ERROR;
        } finally{
            if (mTimer != null) {
                mTimer.cleanupWithToken(token);
            }
        }
        return result;
    }

    /**
     * Maps transfer results to a Status. Failures take precedence: a non-empty failed list returns
     * ERROR at once, before the summary is logged. Otherwise the result is SUCCESS if at least one
     * document was attempted successfully, or, in "Import" mode only, if at least one document was
     * deleted. Anything else is NO_DATA, and OTHER is never returned from here. Example: zero
     * successes and three deletions give NO_DATA for "Export" but SUCCESS for "Import". The mode
     * is compared case-sensitively with "Import".
     */
    public static Status processAndLogResults(TransferResults results , String mode) {
        Status status = Status.OTHER;
        List<String> fDocs = results.getFailedDocumentsList();
        if (fDocs != null && !fDocs.isEmpty() ) {
            status = Status.ERROR;
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigratorUtil.class.getName(), "processAndLogResults", " Failed To Export Document List: ");
            for (String docName : fDocs) {
                CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigratorUtil.class.getName(), "processAndLogResults",docName);
            }
            return status;
        } 
        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "processAndLogResults", " Summary Info: " + mode + " " + results.getSummaryInfo() );
        // The success list is logged only at FINEST. It is read again below to decide between
        // SUCCESS and NO_DATA.
        List<String> sDocs = results.getSuccessAttemptedDocumentsList();
        if (sDocs != null && !sDocs.isEmpty()) {
            CSMigratorUtil.getADFLogger().finest(CSMdsMigratorUtil.class.getName(), "processAndLogResults", " Successfully Exported Documents List: ");
            for (String docName : sDocs) {
                CSMigratorUtil.getADFLogger().finest(CSMdsMigratorUtil.class.getName(), "processAndLogResults", docName);
            }
        }
        List<String> dDocs = results.getDeletedDocumentsList();
        // Deletions are listed, and later counted toward SUCCESS, only when the mode is exactly
        // "Import". An export with deletions alone still ends in NO_DATA.
        if ("Import".equals(mode) &&  dDocs != null && !dDocs.isEmpty()) {
            CSMigratorUtil.getADFLogger().finest(CSMdsMigratorUtil.class.getName(), "processAndLogResults", " Deleted Document List: ");
            for (String docName : dDocs) {
                CSMigratorUtil.getADFLogger().finest(CSMdsMigratorUtil.class.getName(), "processAndLogResults", docName);
            }
        }

        if ((sDocs != null && !sDocs.isEmpty()) || 
            (("Import".equals(mode)) && (dDocs != null && !dDocs.isEmpty()))) {
            status = Status.SUCCESS;
        } else {
            CSMigratorUtil.getADFLogger().finest(CSMdsMigratorUtil.class.getName(), "processAndLogResults", "No data to transfer.");
            status = Status.NO_DATA;
        }
        return status;
    }

    
    /**
     * Returns null without any reflection unless the system property oracle.fusion.appsMode equals
     * "true", ignoring case. In apps mode it loads the session utility class by name and invokes
     * its single-String getProfileValue method with a null receiver, so that method must be
     * static. Reflection errors such as ClassNotFoundException, NoSuchMethodException or
     * InvocationTargetException propagate to the caller. A non-null result is converted with
     * toString, and null stays null.
     */
    private static String getProfileOptionFromSession(String profileOption) throws Exception {
        String className = "oracle.apps.fnd.applcore.common.ApplSessionUtil";
        String invokeMethod = "getProfileValue";
        String resultStr = null;
        
        String appsMode = System.getProperty("oracle.fusion.appsMode");
        if ("true".equalsIgnoreCase(appsMode)) {
            Class[] paramString = new Class[1];
            paramString[0] = String.class;
                  
            // Class.forName resolves the class through this class's own loader, not the thread
            // context loader used by the namespace helpers further down.
            Class cls = Class.forName (className);
            
            Method method = cls.getDeclaredMethod( invokeMethod , paramString );
            
            Object resultObj = method.invoke( null, profileOption );          

            if (resultObj != null)
            {
              resultStr = resultObj.toString();
            }
        }
     
        return resultStr;
    }

    /**
     * Reads the mode, name and short-name profile options in three separate reflective calls. It
     * returns null when the mode is null or empty, which includes every call made outside apps
     * mode. Otherwise it returns a map with all three ORA_FND_APP_DEV_* keys, where the name and
     * short name may be null. Exceptions from the profile lookup propagate unchanged.
     */
    public static Map<String, String> getExtnProfileOptionsDev() throws Exception {
      Map<String, String> extensionDetailsMap = null;
      String mode          = null;
      String extensionName = null;
      String extensionShortName = null;
      
      mode      = getProfileOptionFromSession("ORA_FND_APP_DEV_MODE");
      extensionName   = getProfileOptionFromSession("ORA_FND_APP_DEV_NAME");
      extensionShortName   = getProfileOptionFromSession("ORA_FND_APP_DEV_SHORT_NAME");

      if (null != mode && !mode.isEmpty()) {
          if (extensionDetailsMap == null) {
              extensionDetailsMap = new HashMap<String,String>();
          }
          
          extensionDetailsMap.put("ORA_FND_APP_DEV_MODE", mode);
          
          extensionDetailsMap.put("ORA_FND_APP_DEV_SHORT_NAME", extensionShortName);
          
          extensionDetailsMap.put("ORA_FND_APP_DEV_NAME", extensionName);
          
          return extensionDetailsMap;
      }
      return extensionDetailsMap;
    }
    
    /**
     * Returns null for a null or empty criteria map. Otherwise it returns a map with the three
     * ORA_FND_APP_DEV_* keys. "horizontal" is checked after "vertical", so when both keys are
     * present the horizontal values overwrite the vertical ones. When neither key is present, the
     * map is still returned, with all three values null. Example: {"vertical": [{verticalName:
     * "A", verticalShortName: "a"}]} yields mode "vertical", name "A" and short name "a".
     */
    public static Map<String, String> getExtnDetailsFromCriteriaMap(Map<String, Object[]> criteriaMap) {
        Map<String, String> extensionDetailsMap = null;
        Map<String, String> verticalDetailsMap = null;
        Map<String, String> horizontalDetailsMap = null;
        String mode          = null;
        String extensionName = null;
        String extensionShortName = null;
        Object[] listOfObjects = null;

        if (null != criteriaMap && !criteriaMap.isEmpty()) {
            // Get the vertical specific details
            
            listOfObjects = criteriaMap.get("vertical");
            if (null != listOfObjects  && listOfObjects.length > 0) {
                mode = "vertical";
                // The first array element must be a Map, or the cast throws ClassCastException.
                // Missing name keys leave the extension name or short name null, while the mode is
                // still set.
                verticalDetailsMap = (Map<String, String>)listOfObjects[0];
                extensionName = verticalDetailsMap.get("verticalName");
                extensionShortName = verticalDetailsMap.get("verticalShortName");
            }
            
            // A present but empty "horizontal" array is skipped by the length check, so any
            // vertical values already set stay in place.
            listOfObjects = criteriaMap.get("horizontal");
            if (null != listOfObjects  && listOfObjects.length > 0) {
                mode = "horizontal";
                horizontalDetailsMap = (Map<String, String>)listOfObjects[0];
                extensionName = horizontalDetailsMap.get("horizontalName");
                extensionShortName = horizontalDetailsMap.get("horizontalShortName");
            }
            
            if (extensionDetailsMap == null) {
                extensionDetailsMap = new HashMap<String, String>();
            }
            
            // Set the extension details to return as a map
            extensionDetailsMap.put("ORA_FND_APP_DEV_MODE", mode);
            
            extensionDetailsMap.put("ORA_FND_APP_DEV_SHORT_NAME", extensionShortName);
            
            extensionDetailsMap.put("ORA_FND_APP_DEV_NAME", extensionName);
        }  
        
        return extensionDetailsMap;
    }
    
    /**
     * Chooses the export builder by extension mode. The comparisons ignore case, so the lowercase
     * "vertical" and "horizontal" produced by getExtnDetailsFromCriteriaMap match here. A null
     * mode, from a null or empty map or from a map with neither extension key, falls through to
     * the normal builder. Exceptions from any builder propagate to the caller before any status
     * update is made.
     */
    private static ExportParameters getExportParameters(String archiveFilePath, Map<String, Object[]> criteriaMap) throws Exception, MDSLCMException, Throwable{
        ExportParameters.Builder builder = new ExportParameters.Builder(archiveFilePath);
        
        Map<String, String> extensionDetailsMap = getExtnDetailsFromCriteriaMap(criteriaMap);
        
        String extensionMode = null;
        
        if (null != extensionDetailsMap && !extensionDetailsMap.isEmpty()) {
            extensionMode = extensionDetailsMap.get("ORA_FND_APP_DEV_MODE"); 
        }

        if ("VERTICAL".equalsIgnoreCase(extensionMode)) {
           builder = buildVerticalExportBuilder(builder, criteriaMap);
        } else if ("HORIZONTAL".equalsIgnoreCase(extensionMode)) {
           builder = buildHorizontalExportBuilder(builder, criteriaMap);
        } else {
          builder = buildNormalExportBuilder(builder, criteriaMap);
        }
        
        return builder.build();
    }
    /**
     * Builds a full export of the root namespace. The exclude list joins three sources in a fixed
     * order: the constant list, the applcore list and the module list. User-level customizations
     * and seeded documents are excluded. When both revision ids are given, the export is also
     * bounded by MDS labels. Example: with two constants, three applcore entries and one module
     * entry, the array holds six entries, at positions 0–1, 2–4 and 5.
     */
    private static ExportParameters.Builder buildNormalExportBuilder(ExportParameters.Builder builder, Map<String, Object[]> criteriaMap) throws Exception {
        String[] excludeDoclist = CSMdsConstants.EXCLUDE_DOC_LIST;
        
        String[] applcoreExcludeDocs = getApplcoreExcludeDocForExport(criteriaMap);
        
        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "buildNormalExportBuilder", "List of namespaces excluded: ");
        for (String excludedNamespace : excludeDoclist) {
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "buildNormalExportBuilder", excludedNamespace);   
        }
        
        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "buildNormalExportBuilder", "Exclude user level customizations ");
        
        // The returned list is sized directly, so getExcludeList must not return null here. Its
        // entries always take the last positions of the exclude array.
        List<String> excludeListFromModules = CSMigratorUtil.getExcludeList("Export",criteriaMap);
        String [] excludeArrFromModules = new String[excludeListFromModules.size()];
        excludeArrFromModules = excludeListFromModules.toArray(excludeArrFromModules);
        
        builder.withDocs(CSMdsConstants.ROOT_NS);
        
      // The two branches differ only in whether the applcore segment is inserted. That segment is
      // null outside apps mode and whenever the reflective lookup fails or returns nothing.
      if (applcoreExcludeDocs != null && applcoreExcludeDocs.length > 0)
      {
        String[] fullExcludeDocList = new String[excludeDoclist.length + applcoreExcludeDocs.length + excludeArrFromModules.length];
        
        System.arraycopy(excludeDoclist, 0, fullExcludeDocList, 0, excludeDoclist.length);
        System.arraycopy(applcoreExcludeDocs, 0, fullExcludeDocList, excludeDoclist.length, applcoreExcludeDocs.length);
        // When the module list is empty the copy is skipped. The array length already counts zero
        // for it, so no null slots are left.
        if(excludeArrFromModules !=null && excludeArrFromModules.length > 0){
            System.arraycopy(excludeArrFromModules, 0, fullExcludeDocList, excludeDoclist.length + applcoreExcludeDocs.length, excludeArrFromModules.length);      
        }
        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "buildNormalExportBuilder", "Full List of namespaces excluded: " + Arrays.toString(fullExcludeDocList));
        builder.withExcludeDocs(fullExcludeDocList);
      }
      else {
        String[] fullExcludeDocList = new String[excludeDoclist.length + excludeArrFromModules.length];
        
        System.arraycopy(excludeDoclist, 0, fullExcludeDocList, 0, excludeDoclist.length);
        if(excludeArrFromModules !=null && excludeArrFromModules.length > 0){
            System.arraycopy(excludeArrFromModules, 0, fullExcludeDocList, excludeDoclist.length, excludeArrFromModules.length);      
        }
        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "buildNormalExportBuilder", "Basic List of namespaces excluded: " + Arrays.toString(fullExcludeDocList));
        builder.withExcludeDocs(fullExcludeDocList);
        
      }
        
        builder.withExcludeCustFor(CSMdsConstants.USER_CUST_LAYER);
        builder.withExcludeSeededDocs(true);
        
        // Both revision-id arrays must be present before either is read. Their first elements are
        // cast to String.
        Object[] fromRevIdObj = criteriaMap.get("FROM_META_REV_ID"); 
        Object[] toRevIdObj = criteriaMap.get("TO_META_REV_ID");
        
        if (fromRevIdObj != null && toRevIdObj != null) {
            String fromRevId = (String)fromRevIdObj[0];
            String toRevId = (String)toRevIdObj[0];
            
            try {
                 // Both ids must be non-empty. A single id is ignored, so no one-sided label range
                 // is ever built from the ids.
                 if (null != fromRevId && !fromRevId.isEmpty() && 
                     null != toRevId && !toRevId.isEmpty()) {
                       // Each label is the certified MDS baseline label of its revision. It is
                       // null when the revision is not found or has no MDS common repository
                       // baseline. A null label skips the matching withFromLabel or withToLabel
                       // call.
                       Map<String, String> fromToLabel = getMdsFromTolabel(fromRevId, toRevId);     
                       
                       if (fromToLabel.containsKey("FROM") && fromToLabel.get("FROM") != null) {
                           builder.withFromLabel(fromToLabel.get("FROM"));   
                       }
                       
                       if (fromToLabel.containsKey("TO") && fromToLabel.get("TO") != null) {
                           builder.withToLabel(fromToLabel.get("TO"));   
                       }
                 }
            }  catch (Exception e) {
                // Label lookup failures are rethrown unchanged, so they abort parameter building
                // before any status update.
                throw e;
            }
        }
        
        // If building the include list fails, the failure is only logged, no transfer listener is
        // attached, and the export goes on without include filtering.
        try {
            builder.withTransferListener(new CSMdsIncludeTransferListener(CSMigratorUtil.getIncludeList("Export",criteriaMap)));
        } catch (Exception e) {
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "buildNormalExportBuilder", "Exception ocurred during creation of include list"); 
        }
        
        return builder;
    }
    
    /**
     * Vertical export restricts customizations to the vertical layer and excludes seeded
     * documents. It applies only the constant exclude list: no applcore or module excludes and no
     * revision labels. Customizations are taken across the root namespace, and base documents are
     * added through withDocs only when VERTICAL_NAMESPACE_LIST supplies at least one namespace.
     */
    private static ExportParameters.Builder buildVerticalExportBuilder(ExportParameters.Builder builder, Map<String, Object[]> criteriaMap) throws Throwable{
        String[] excludeDoclist = CSMdsConstants.EXCLUDE_DOC_LIST;
        
        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "buildVerticalExportBuilder", "List of namespaces excluded: ");
        for (String excludedNamespace : excludeDoclist) {
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "buildVerticalExportBuilder", excludedNamespace);   
        }
        
        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "buildVerticalExportBuilder", "Verticalization Archive. Restrict only to industry CC layer");
        
        builder.withRestrictCustTo(CSMdsConstants.VERTICAL_CUST_LAYER);
        builder.withExcludeSeededDocs(true);
        builder.withExcludeDocs(excludeDoclist);
        builder.withDocsForCust(CSMdsConstants.ROOT_NS);
        
        String[] verticalBaseDocs = getBaseDocsVerticalNSIncludeList(criteriaMap);
        
        if (null != verticalBaseDocs && verticalBaseDocs.length > 0) {
            builder.withDocs(verticalBaseDocs);
        }
        
        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "buildVerticalExportBuilder", "Base Documents List " + Arrays.toString(verticalBaseDocs));
        
        // A transfer listener is always attached here. It receives null when there are no base
        // documents, and otherwise a fixed-size list view over the same array passed to withDocs.
        builder.withTransferListener(new CSMdsVertTransferListener(verticalBaseDocs == null ? null : Arrays.asList(verticalBaseDocs))); 
        
        return builder;
    }
    
    /**
     * Returns the namespaces from VERTICAL_NAMESPACE_LIST as an array. It returns null when the
     * map is null or empty, the key is absent, or the list is null or empty. The first array
     * element must be a List, and a present but empty array throws ArrayIndexOutOfBoundsException
     * because only null is checked.
     */
    private static String[] getBaseDocsVerticalNSIncludeList(Map<String, Object[]> criteriaMap){
        String[] nsStringArray  = null;
        Object[] listOfObjects = null;

        
        if (null != criteriaMap && !criteriaMap.isEmpty()) {
          listOfObjects = criteriaMap.get("VERTICAL_NAMESPACE_LIST");
          
          List<String> criteriaNamespaceList= null;
          
          if (null != listOfObjects) {
            criteriaNamespaceList = (List<String>)listOfObjects[0];
          }

          if (null != criteriaNamespaceList && !criteriaNamespaceList.isEmpty()) {
             nsStringArray = criteriaNamespaceList.toArray(new String[criteriaNamespaceList.size()]);
          }
            
          // A non-null array logs each namespace. A null array logs only that there are no
          // namespaces.
          if ((null != nsStringArray) && (nsStringArray.length >= 0)) {
             
             CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(),"getVerticalNSIncludeList","List of namespaces for vertical base documents:");
             
              for (int index = 0; index < nsStringArray.length; index++) {     
                  CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(),"getVerticalNSIncludeList", nsStringArray[index]);
              }
          } else {
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(),"getVerticalNSIncludeList","No namespaces for vertical base documents.");         
          }
          
          return nsStringArray;
        }
          
        return nsStringArray;   
    }
    
    /**
     * Mirrors the vertical builder but restricts customizations to the site layer and reads
     * HORIZONTAL_NAMESPACE_LIST. The listener is created empty and receives the namespaces through
     * its setter only when the array is non-null, so an empty criteria list leaves it without
     * namespaces.
     */
    private static ExportParameters.Builder buildHorizontalExportBuilder(ExportParameters.Builder builder, Map<String, Object[]> criteriaMap) throws Throwable {
        String[] excludeDoclist = CSMdsConstants.EXCLUDE_DOC_LIST;
        
        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "buildHorizontalExportBuilder", "List of namespaces excluded: ");
        for (String excludedNamespace : excludeDoclist) {
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "buildHorizontalExportBuilder", excludedNamespace);   
        }
        
        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "buildHorizontalExportBuilder", "Horizontal Archive. Restrict only to industry CC layer");
        builder.withRestrictCustTo(CSMdsConstants.SITE_CUST_LAYER);
        
        builder.withExcludeSeededDocs(true);
        builder.withExcludeDocs(excludeDoclist);
        builder.withDocsForCust(CSMdsConstants.ROOT_NS);
        
        String[] horizontalBaseDocs = getBaseDocsHorizontalNSIncludeList(criteriaMap);
        
        if (null != horizontalBaseDocs && horizontalBaseDocs.length > 0) {
            builder.withDocs(horizontalBaseDocs);
        }
        
        CSMdsHorizontalTransferListener hTransferListener = new CSMdsHorizontalTransferListener();
        
        if (null != horizontalBaseDocs) {
            hTransferListener.setHorizontalNameSpaces(Arrays.asList(horizontalBaseDocs));
        }
        
        builder.withTransferListener(hTransferListener); 
        
        return builder;
    }
    
    /**
     * Same extraction as the vertical variant, keyed on HORIZONTAL_NAMESPACE_LIST, with the same
     * null results and the same behaviour on an empty array.
     */
    private static String[] getBaseDocsHorizontalNSIncludeList(Map<String, Object[]> criteriaMap){
        String[] nsStringArray  = null;
        Object[] listOfObjects = null;

        
        if (null != criteriaMap && !criteriaMap.isEmpty()) {
          listOfObjects = criteriaMap.get("HORIZONTAL_NAMESPACE_LIST");
          
          List<String> criteriaNamespaceList= null;
          
          if (null != listOfObjects) {
            criteriaNamespaceList = (List<String>)listOfObjects[0];
          }

          if (null != criteriaNamespaceList && !criteriaNamespaceList.isEmpty()) {
             nsStringArray = criteriaNamespaceList.toArray(new String[criteriaNamespaceList.size()]);
          }
            
          if ((null != nsStringArray) && (nsStringArray.length >= 0)) {
             
             CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(),"getHorizontalNSIncludeList","List of namespaces for vertical base documents:");
             
              for (int index = 0; index < nsStringArray.length; index++) {     
                  CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(),"getHorizontalNSIncludeList", nsStringArray[index]);
              }
          } else {
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(),"getHorizontalNSIncludeList","No namespaces for vertical base documents.");         
          }
          
          return nsStringArray;
        }
          
        return nsStringArray;   
    }

    
    /**
     * Reads the deployment name from the server platform support. A PortabilityLayerException is
     * printed to standard error and null is returned, so the callers' log lines then end in
     * "Application:null".
     */
    private static String getCurrentAppName(){
        ServerPlatformSupport platform = null;
        String currentAppName = null;
        try {
            platform = ServerPlatformSupportFactory.getInstance();
            currentAppName = platform.getApplicationIdentifier().getDeploymentName();
        } catch (PortabilityLayerException e) {
            e.printStackTrace();
        }
        
        return currentAppName;
    }
    
    /**
     * Parameters are built before the status update. A failure in building them, for example
     * during label lookup or module exclude-list retrieval, therefore propagates without an
     * IN_PROGRESS record being written. Both timestamps passed to the status update are the
     * current time.
     */
    public static Status exportCustomizationSet(Number pCustomizationId, String archiveFilePath, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Throwable {
        Status result = Status.OTHER;
        ExportParameters exportParameters = getExportParameters(archiveFilePath, criteriaMap);
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                                                   "Starting transfer from source to compressed file for MDS (LCM) export.",
                                                   "Starting transfer from source to compressed file for MDS (LCM) export.",
                                                   "Export", false, System.currentTimeMillis(), System.currentTimeMillis());
        
        CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet", "Starting Export operation.");
        result = exportMDSCustomizationLCM(exportParameters, pCustomizationId, pCustomizationSetLoc);
        return result;
     }

    /**
     * Import counterpart of the export runner, without CSV output. The import variant is chosen by
     * useLCMExactCopy, which returns false for every criteria map, so importMetadata is the path
     * taken. Throwables inside the try become ERROR.
     */
    private static Status importMDSCustomizationLCM(ImportParameters impParam, Map<String, Object[]> criteriaMap) throws MDSException, PortabilityLayerException {
        Status result = Status.OTHER;
        LCMManager lcmManager = LCMManager.getInstance();
        TransferResults tResults = null;
        TimerToken token = null;
        Timer mTimer = Timer.createTimer(Level.INFO, "oracle/adf/csm/CSMdsMigratorUtil", "importMDSCustomization", "Import Timer Info");
        CSMigratorUtil.getADFLogger().info(CSMdsMigratorUtil.class.getName(), "importMDSCustomization", "Transfering in context of Application:" + getCurrentAppName());
        try {
            token = mTimer.startWithToken();
            if(useLCMExactCopy(criteriaMap)){
                CSMigratorUtil.getADFLogger().info(CSMdsMigratorUtil.class.getName(), "importMDSCustomization", "Using Import with exact copy (post rel 8 jar)");
                tResults = lcmManager.importMetadataWithExactCopy(impParam);
            }
            else {
                CSMigratorUtil.getADFLogger().info(CSMdsMigratorUtil.class.getName(), "importMDSCustomization", "Using Import with without exact copy");
                tResults = lcmManager.importMetadata(impParam);
            }
            mTimer.stopWithToken(token);
            // The "Import" mode lets deleted documents count toward SUCCESS in
            // processAndLogResults.
            result = processAndLogResults(tResults, "Import" );            
         } catch (Throwable e) {
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigratorUtil.class.getName(), "importMDSCustomizationLCM", e.getLocalizedMessage(), e);
            result = Status.ERROR;
        } finally{
            if (mTimer != null) {
                mTimer.cleanupWithToken(token);
            }
        }
        return result;
    }
    
    /**
     * Sandbox import always calls importMetadataToSandbox. It shares the timer and log method
     * names with the non-sandbox import, so the log entries of the two cannot be told apart by
     * method name.
     */
    private static Status importMDSCustomizationToSandboxLCM(ImportToSandboxParameters impParam, Map<String, Object[]> criteriaMap) throws MDSException, PortabilityLayerException {
        Status result = Status.OTHER;
        LCMManager lcmManager = LCMManager.getInstance();
        TransferResults tResults = null;
        TimerToken token = null;
        Timer mTimer = Timer.createTimer(Level.INFO, "oracle/adf/csm/CSMdsMigratorUtil", "importMDSCustomization", "Import Timer Info");
        CSMigratorUtil.getADFLogger().info(CSMdsMigratorUtil.class.getName(), "importMDSCustomization", "Transfering in context of Application:" + getCurrentAppName());
        try {
            token = mTimer.startWithToken();
                CSMigratorUtil.getADFLogger().info(CSMdsMigratorUtil.class.getName(), "importMDSCustomization", "Using Import with exact copy (post rel 8 jar)");
                tResults = lcmManager.importMetadataToSandbox(impParam);
            mTimer.stopWithToken(token);
            result = processAndLogResults(tResults, "Import" );            
         } catch (Throwable e) {
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigratorUtil.class.getName(), "importMDSCustomizationLCM", e.getLocalizedMessage(), e);
            result = Status.ERROR;
        } finally{
            if (mTimer != null) {
                mTimer.cleanupWithToken(token);
            }
        }
        return result;
    }
    
    /**
     * Attaches a vertical transfer listener with no namespace list only when MDS reports vertical
     * extension details. Otherwise the parameters carry no listener.
     */
    public static ImportParameters getImportParameters(String archiveFilePath) throws Throwable{
        ImportParameters.Builder builder = new ImportParameters.Builder(archiveFilePath);
        
        Map<String, String> verticalDetailsMap = CSMigratorUtil.getExtensionDetailsFromMDS("VERTICAL");
        
        if (verticalDetailsMap != null && !verticalDetailsMap.isEmpty()) {
            builder.withTransferListener(new CSMdsVertTransferListener());
        }
       
        return builder.build();
    }
    
    /**
     * When MDS reports vertical extension details, the criteria map is read without a null check,
     * so it must be non-null in that case. The listener gets the VERTICAL_NAMESPACE_LIST list, or
     * null when the key is absent.
     */
    public static ImportParameters getImportParameters(String archiveFilePath, Map<String, Object[]> criteriaMap) throws Throwable{
        ImportParameters.Builder builder = new ImportParameters.Builder(archiveFilePath);
        Map<String, String> verticalDetailsMap = CSMigratorUtil.getExtensionDetailsFromMDS("VERTICAL");
        
        if (verticalDetailsMap != null && !verticalDetailsMap.isEmpty()) {
            Object[] listOfObjects = criteriaMap.get("VERTICAL_NAMESPACE_LIST");
            
            List<String> verticalBaseDocs= null;
            
            if (null != listOfObjects) {
                verticalBaseDocs = (List<String>)listOfObjects[0];
            }
            
            builder.withTransferListener(new CSMdsVertTransferListener(verticalBaseDocs));
        }
        return builder.build();
    }

    /**
     * Parameters are built before the IN_PROGRESS status is recorded, so a failure there
     * propagates with no status change. The import outcome comes back as a Status and is not
     * thrown.
     */
    public static Status importCustomizationSet(Number pCustomizationId, String archiveFilePath, Map<String, Object[]> criteriaMap) throws Throwable {
        Status result = Status.OTHER;
        ImportParameters importParameters = getImportParameters(archiveFilePath,criteriaMap);
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                                                   "Starting transfer from archive to server for MDS (LCM) import.",
                                                   "Starting transfer from archive to server for MDS (LCM) import.", "Import", false, 
                                                   System.currentTimeMillis(), System.currentTimeMillis());
        
        CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet", "Starting Import operation using LCM.");
        result = importMDSCustomizationLCM(importParameters, criteriaMap);
        return result;

    }
    
    /**
     * Same sequence as importCustomizationSet, but it targets the named MDS sandbox and records
     * the status under the "ImportSandbox" operation.
     */
    public static Status importCustomizationSetSandbox(Number pCustomizationId, String archiveFilePath, Map<String, Object[]> criteriaMap, String mdsSandboxName) throws Throwable {
        Status result = Status.OTHER;
        ImportToSandboxParameters importParameters = getImportParametersForSandbox(archiveFilePath,criteriaMap, mdsSandboxName);
        CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                                                   "Starting transfer from archive to server for MDS (LCM) import to sandbox.",
                                                   "Starting transfer from archive to server for MDS (LCM) import to saddbox.", "ImportSandbox", false, 
                                                   System.currentTimeMillis(), System.currentTimeMillis());
        
        CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet", "Starting Import operation using LCM.");
        result = importMDSCustomizationToSandboxLCM(importParameters, criteriaMap);
        return result;

    }

    /**
     * Returns the first element of "deployedApplicationName", cast to String. It returns null when
     * the key is absent or its array is empty. A null or empty map also returns null and is logged
     * as a warning.
     */
    public static String getCurrentApplicationName(Map<String, Object[]> criteriaMap) {
        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getCurrentApplicationName", "Trying to get the application name");
        
        String       deployedAppName = null;
        Object[]     objectArray     = null;
        
        if (null != criteriaMap && !criteriaMap.isEmpty()) {
            objectArray =  criteriaMap.get("deployedApplicationName");
            
            if (null != objectArray  && objectArray.length > 0) {
               deployedAppName = (String)objectArray[0];
               CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getCurrentApplicationName", "Deployed application name: " + deployedAppName);
            }
        } else {
            CSMigratorUtil.getADFLogger().warning(CSMdsMigratorUtil.class.getName(), "getCurrentApplicationName", "Criteria map is null or Empty");
        }
        
        return deployedAppName;
    }

    /**
     * Collects every descendant property element's name and value into a map. It throws when there
     * is no property element at all. DOM getAttribute returns an empty string for a missing
     * attribute, so entries lacking either attribute are skipped. The result is null when every
     * property is skipped, and a repeated name keeps the last value.
     */
    public static Map<String, String> getDbStoreMap(Element metadataStore) throws Exception {
        Map<String, String> dbStoreMap = null;
        
        NodeList propertyList = metadataStore.getElementsByTagName("property");
        
        if (null == propertyList || !(propertyList.getLength() > 0)) {
            
            String errorMessage = "property tags not present under persistence config in the adf-config file retrieved from current ADFContext";
            
            CSMigratorUtil.getADFLogger().severe(CSMdsMigratorUtil.class.getName(), "getDbStoreMap", errorMessage);
            throw new Exception (errorMessage);
        
        } else {
            for (int i = 0; i < propertyList.getLength(); i++) {
                CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getDbStoreMap", "Iterating over the propert list");

                
                Element property =  ((Element)propertyList.item(i));
                String  name     = property.getAttribute("name");
                String  value    = property.getAttribute("value");
                
                // The password value is masked in the log
                CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getDbStoreMap", "name: " + name + " value: " + ("jdbc-password".equals(name) ? "********" : value));
                
                if (null != name && !name.isEmpty() && 
                    null != value && !value.isEmpty()) {
                    
                    if (dbStoreMap == null) {
                        dbStoreMap = new HashMap<String, String>();
                    }
                    
                    dbStoreMap.put(name, value);
                }
             }
            
            return dbStoreMap;
         }            
    }
    
    /**
     * A jndi-datasource entry takes precedence over jdbc-url. The JDBC branch reads jdbc-userid
     * and jdbc-password, which may be null. When neither connection key is usable, an exception is
     * thrown, while a null or empty map returns null. Example: a map with both jndi-datasource and
     * jdbc-url yields the JNDI-based repository. The partition in the log messages is always null.
     */
    public static MetadataRepository getMetadatStoreRepoFromMap(Map<String,String> dbStoreMap) throws MDSException, Exception {
        
        MetadataRepository metadataRepository = null;
        String partition = null;
        String jdbcUrl   = null;
        String userName  = null;
        String password  = null;
        String jndiDataSource = null;
        
        if (null != dbStoreMap && !dbStoreMap.isEmpty())  {
            
            jndiDataSource = dbStoreMap.get("jndi-datasource");
            jdbcUrl  = dbStoreMap.get("jdbc-url");
            
            if (null != jndiDataSource && !jndiDataSource.isEmpty()) {
                CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getMetadatStoreRepoFromMap", "initializing DB metdata repository for jndi: " + jndiDataSource + " and partition: " + partition);
                metadataRepository = new DBMetadataRepository(jndiDataSource);
            } else if (null != jdbcUrl && !jdbcUrl.isEmpty()) {
                userName = dbStoreMap.get("jdbc-userid");
                password = dbStoreMap.get("jdbc-password");
                CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getMetadatStoreRepoFromMap", "initializing DB metadata repository for jdbc: " + jdbcUrl + " and partition: " + partition);                    
                metadataRepository = new DBMetadataRepository(userName, password, jdbcUrl);                   

            } else {
                String errorMessage = "This is not a DB based repository.";
                
                CSMigratorUtil.getADFLogger().severe(CSMdsMigratorUtil.class.getName(), "getMetadatStoreRepoFromMap", errorMessage);
                
                throw new Exception (errorMessage);
            }
        
           return metadataRepository;
        }
        return null;
    }
    
    /**
     * Creates an MDS label named after the customization id that covers the root namespace "/".
     * Any failure, including a NullPointerException from a null id, is logged at SEVERE and
     * rethrown.
     */
    public static void createPreImportLabel(Number customizationId, MDSInstance mdsDestInstance) throws MDSIOException, MDSConfigurationException, MDSException, Exception {
        try {
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "backupCustomizationSet", "Create a label/restore point");
            VersionHelper vhl = VersionHelper.get(mdsDestInstance);
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "backupCustomizationSet", "Create the label");
            vhl.createLabel(customizationId.toString(), "Restore label for Configuration Migration: " + customizationId, new Namespace[] {Namespace.create("/")});
        } catch (Throwable e) {
            CSMigratorUtil.getADFLogger().severe(CSMdsMigratorUtil.class.getName(), "backupCustomizationSet", e.getLocalizedMessage());
            throw e;
        }
    }
    
    /**
     * Returns false for every input and does not read the criteria map.
     */
    public static boolean useLCMExactCopy(Map<String, Object[]> criteriaMap) {
        boolean result = false;
        return result;
    }
    
    /**
     * Outcome of a transfer. ERROR comes from failed documents or a caught Throwable, SUCCESS and
     * NO_DATA come from processAndLogResults, and OTHER is only the initial value in these methods
     * and is replaced before any return.
     */
    public enum Status {
        ERROR,
        NO_DATA,
        SUCCESS,
        OTHER
    }
    
    /**
     * Appends one row per successful document and one per deleted document to
     * CS_ADF_MDS_<id>_ExportList.csv in the customization set location. Example: id 42 gives
     * CS_ADF_MDS_42_ExportList.csv. The document name goes in the "Detail Hierarchy 1" column,
     * with "ADF" and "MDS" in the module columns. Any exception is logged and swallowed, so a CSV
     * problem never changes the transfer Status.
     */
    private static void createMDSCSV(TransferResults results , Number pCustomizationId, String pCustomizationSetLoc) {
        try {
            
            String mdsCSVFileName   = "CS_ADF_MDS_" + pCustomizationId + "_ExportList.csv";
            String mdsCSVFileLoc    = pCustomizationSetLoc  + File.separator + mdsCSVFileName;
            
            CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "createMDSCSV", "Creating CSV: " + mdsCSVFileLoc);
            
            File file = new File(mdsCSVFileLoc);
            FileWriter writer;
            
            // The header is written only when the file does not exist yet. Because every writer
            // opens in append mode, repeated exports for the same id add rows under a single
            // header.
            if (!file.exists()) {
                CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "createMDSCSV", "Create CSV File: " + mdsCSVFileLoc);

                writer = new FileWriter(mdsCSVFileLoc,true);
                
                writer.append("Last Updated By");
                writer.append(',');
                writer.append("Last Update Date");
                writer.append(',');                
                writer.append("Module");
                writer.append(',');
                writer.append("Sub Module");
                writer.append(',');
                writer.append("Sub Sub Module");
                writer.append(',');
                writer.append("Detail Hierarchy 1");
                writer.append(',');
                writer.append("Detail Hierarchy 2");
                writer.append(',');
                writer.append("Detail Hierarchy 3");
                writer.append(',');
                writer.append("Detail Hierarchy 4");
                writer.append('\n');
                
                writer.flush();
                writer.close();
                
                CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "createMDSCSV", "CSV File Created: " + mdsCSVFileLoc);

            }
            
            List<String> sDocs = results.getSuccessAttemptedDocumentsList();
            if (sDocs != null && !sDocs.isEmpty()) {
                CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "createMDSCSV", "Successfully Exported Documents List: ");
                for (String docName : sDocs) {
                    CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "createMDSCSV", docName);
                     
                    // A new append-mode writer is opened and closed for each document. If a write
                    // fails, that writer is left unclosed and the remaining rows are skipped by
                    // the outer catch.
                    writer = new FileWriter(mdsCSVFileLoc,true);
                    
                     writer.append(""); //Last Updated by
                     writer.append(',');
                     writer.append(""); // Last Update Date
                     writer.append(',');
                     writer.append("ADF");
                     writer.append(',');
                     writer.append("MDS"); // sub module
                     writer.append(',');
                     writer.append("");
                     writer.append(',');
                     writer.append(docName);
                     writer.append(',');
                     writer.append("");
                     writer.append(',');
                     writer.append("");
                     writer.append(',');
                     writer.append("");
                     writer.append(',');
                     writer.append('\n');

                     writer.flush();
                     writer.close();                      

                }
            }

            List<String> dDocs = results.getDeletedDocumentsList();
            
            if (dDocs != null && !dDocs.isEmpty()) {
                CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "createMDSCSV"  , "Deleted Documents List: ");

                for (String docName : dDocs) {
                    
                    CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "createMDSCSV, Deleted Document Name: " , docName);
                    // Deleted documents are written whenever the deleted list is non-empty, with
                    // no check on the mode.
                    writer = new FileWriter(mdsCSVFileLoc,true);
                    
                    writer.append(""); //Last Updated by
                    writer.append(',');
                    writer.append(""); // Last Update Date
                    writer.append(',');
                    writer.append("ADF");
                    writer.append(',');
                    writer.append("MDS"); // sub module
                    writer.append(',');
                    writer.append("");
                    writer.append(',');
                    // The "DELETED: " prefix is the only thing that marks a deleted document apart
                    // from an exported one in the file.
                    writer.append("DELETED: " + docName);
                    writer.append(',');
                    writer.append("");
                    writer.append(',');
                    writer.append("");
                    writer.append(',');
                    writer.append("");
                    writer.append(',');
                    writer.append('\n');      
                    
                    writer.flush();
                    writer.close();

                }
            }
                            
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().severe(CSMdsMigrator.class.getName(), "Exception occured in createMDSCSV: ", e.getLocalizedMessage());
        }

    }
    
    /**
     * Returns an immutable empty list outside apps mode, when there is no thread context class
     * loader, or when any exception occurs. Otherwise it loads the extension class through the
     * context loader, needs a public no-argument constructor, casts the instance to
     * CSMigratorExtension and returns whatever the extension returns, which may be null.
     */
    public static List<String> getApplcoreVerticalNamespaces(Map<String, Object[]> criteriaMap) {
        List<String> applCoreVerticalNameSpaceList = Collections.emptyList();
        
        try {
            
            String appsMode = System.getProperty("oracle.fusion.appsMode");
            
            if (!"true".equalsIgnoreCase(appsMode)) {
                CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreVerticalNamespaces", "Not in fusion apps");
                return applCoreVerticalNameSpaceList;
            }
            
            String fndCSMClassName = "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";
            
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreVerticalNamespaces", "Get the class loader");
            ClassLoader cLoader = Thread.currentThread().getContextClassLoader();
                 
            if (null == cLoader) {
                CSMigratorUtil.getADFLogger().warning(CSMdsMigratorUtil.class.getName(), "getApplcoreVerticalNamespaces", "Class loader not found.");
                return applCoreVerticalNameSpaceList;
            }
            
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreVerticalNamespaces", "Load the class");
           
            Class csFndCSMImplClass = cLoader.loadClass(fndCSMClassName);
                  
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreVerticalNamespaces", "Check if the class is loaded");
                
           if (null == csFndCSMImplClass) {
               CSMigratorUtil.getADFLogger().warning(CSMdsMigratorUtil.class.getName(), "getApplcoreVerticalNamespaces", "Class " + csFndCSMImplClass + " not loaded.");
               return applCoreVerticalNameSpaceList;
            }

             CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreVerticalNamespaces", "Create an instance of the FND util class");
              
             // A class that does not implement CSMigratorExtension throws ClassCastException,
             // which the catch below logs before the empty list is returned.
             CSMigratorExtension csFndMigExtensionImpl =
                      (CSMigratorExtension)csFndCSMImplClass.newInstance();
             
             CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreVerticalNamespaces", "Invoke to get the list of namespaces to be included");
             applCoreVerticalNameSpaceList = csFndMigExtensionImpl.getListOfMDSVerticalNameSpaces(criteriaMap);
                        
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigratorUtil.class.getName(), "getApplcoreVerticalNamespaces", e.getLocalizedMessage(), e);
        }
        
        return applCoreVerticalNameSpaceList;
         
    }
 
    /**
     * Same reflective pattern as the vertical helper, but it loads the extension-application
     * migrator class and calls getListOfMDSHorizontalNameSpaces. It has the same empty-list
     * fallbacks.
     */
    public static List<String> getApplcoreHorizontalNamespaces(Map<String, Object[]> criteriaMap) {
        List<String> applCoreHorizontalNameSpaceList = Collections.emptyList();
        
        try {
            
            String appsMode = System.getProperty("oracle.fusion.appsMode");
            
            if (!"true".equalsIgnoreCase(appsMode)) {
                CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreHorizontalNamespaces", "Not in fusion apps");
                return applCoreHorizontalNameSpaceList;
            }
            
            String fndCSMExtnClassName = "oracle.apps.fnd.applcore.extensions.migration.FndExtensionApplicationMigrator";
            
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreHorizontalNamespaces", "Get the class loader");
            ClassLoader cLoader = Thread.currentThread().getContextClassLoader();
                 
            if (null == cLoader) {
                CSMigratorUtil.getADFLogger().warning(CSMdsMigratorUtil.class.getName(), "getApplcoreHorizontalNamespaces", "Class loader not found.");
                return applCoreHorizontalNameSpaceList;
            }
            
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreHorizontalNamespaces", "Load the class");
           
            Class csFndCSMImplClass = cLoader.loadClass(fndCSMExtnClassName);
                  
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreHorizontalNamespaces", "Check if the class is loaded");
                
           if (null == csFndCSMImplClass) {
               CSMigratorUtil.getADFLogger().warning(CSMdsMigratorUtil.class.getName(), "getApplcoreHorizontalNamespaces", "Class " + csFndCSMImplClass + " not loaded.");
               return applCoreHorizontalNameSpaceList;
            }

             CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreHorizontalNamespaces", "Create an instance of the FND util class");
              
             CSMigratorExtension csFndMigExtensionImpl =
                      (CSMigratorExtension)csFndCSMImplClass.newInstance();
             
             CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreHorizontalNamespaces", "Invoke to get the list of namespaces to be included");
             applCoreHorizontalNameSpaceList = csFndMigExtensionImpl.getListOfMDSHorizontalNameSpaces(criteriaMap);
                        
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigratorUtil.class.getName(), "getApplcoreHorizontalNamespaces", e.getLocalizedMessage(), e);
        }
        
        return applCoreHorizontalNameSpaceList;
         
    }

    
    /**
     * Returns the resource bundle namespaces exactly as the shared ResourceBundleManager reports
     * them.
     */
    public static  List<String> getResourceBundleNamespaceList() {
        List<String> resourceBundleNSList = null;
        
        ResourceBundleManager rbManager = ResourceBundleManager.getResourceBundleManager();
        
        resourceBundleNSList = rbManager.getResourceBundleNameSpace();
        
        return resourceBundleNSList;
    }
    
    /**
     * Looks up the revision and returns the certified label of its baseline for the MDS common
     * repository. It returns null when the revision is not found or has no baseline under that
     * key. Lookup exceptions propagate.
     */
    public static String getMdsBaseLineLabel(String revisionId) throws Exception {
        String mdsCertifiedRevision = null;
        
        MetadataRevision metaRevision = MetadataRevision.get(revisionId);
        
        if (null != metaRevision) {
          Map<String, MetadataRepositoryBaseline> mRepoBaseLine = metaRevision.getRepositoryBaselines();
          
          if (mRepoBaseLine.containsKey("oracle.adf.unifiedsandbox.repository.MdsCommonRepository")) {
              mdsCertifiedRevision = mRepoBaseLine.get("oracle.adf.unifiedsandbox.repository.MdsCommonRepository").getCertifiedLabel();
          }
        }
        
        return mdsCertifiedRevision;
    }
    
    /**
     * Both lookups always run, so the map always holds the keys "FROM" and "TO", with values that
     * may be null. An exception from either lookup aborts the whole call.
     */
    public static Map<String, String> getMdsFromTolabel(String fromRevId, String toRevId) throws Exception {
        Map<String, String> fromToMDSLabels = new HashMap<String, String>();
        fromToMDSLabels.put("FROM", getMdsBaseLineLabel(fromRevId));
        fromToMDSLabels.put("TO",   getMdsBaseLineLabel(toRevId));
        return fromToMDSLabels; 
    }
    
    /**
     * Calls getApplcoreExcludeDocListForExport(Map) on a new FndCSMImpl instance by reflection. It
     * returns null outside apps mode, when the list is null or empty, or on any failure.
     * getDeclaredMethod finds only methods declared directly on that class. A failure in invoke is
     * logged by the inner catch and leads to a null result. Loading or instantiation failures are
     * logged by the outer catch.
     */
    private static String[] getApplcoreExcludeDocForExport(Map<String, Object[]> criteriaMap) {
        String appsMode = System.getProperty("oracle.fusion.appsMode");
        String [] applcoreExcludeDocsforExport = null;
        try {
         
        
        if (!"true".equalsIgnoreCase(appsMode)) {
            CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreExcludeDocForExport", "Not in fusion apps");
            return applcoreExcludeDocsforExport;
        }
        String fndCSMClassName = "oracle.apps.fnd.applcore.oaext.model.FndCSMImpl";
        
        Class[] params = {Map.class};

        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreExcludeDocForExport",
                               "Loading FndCSMImpl...");
        Class fndCSMImplClass = Class.forName(fndCSMClassName);

        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreExcludeDocForExport",
                               "Initializing CSMdsMigrator instance..");
        
        Object fndcsmImplInstance = fndCSMImplClass.newInstance();
        Method method = fndCSMImplClass.getDeclaredMethod("getApplcoreExcludeDocListForExport", params);
        CSMigratorUtil.logInfo(CSMdsMigratorUtil.class.getName(), "getApplcoreExcludeDocListForExport",
                               "Invoking getApplcoreExcludeDocListForExport...");
            
        List<String> excludeDocList = null;
        try {
            excludeDocList = (List<String>)method.invoke(fndcsmImplInstance, criteriaMap);
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigratorUtil.class.getName(), "getApplcoreExcludeDocListForExport", e.getLocalizedMessage(), e);
        }
        if (excludeDocList == null || excludeDocList.isEmpty()) {
            return applcoreExcludeDocsforExport;
        }
        // The list is copied into an array so it can be spliced into the exclude array with
        // System.arraycopy.
        applcoreExcludeDocsforExport = excludeDocList.toArray(new String[excludeDocList.size()]);
        
        return applcoreExcludeDocsforExport;
        } catch (Exception e) {
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigratorUtil.class.getName(), "getApplcoreExcludeDocListForExport", e.getLocalizedMessage(), e);
            return applcoreExcludeDocsforExport;
        }
        
    }
    
    /**
     * Same listener rule as getImportParameters(archiveFilePath, criteriaMap), but the builder
     * targets the named MDS sandbox. The criteria map must be non-null when vertical extension
     * details exist.
     */
    public static ImportToSandboxParameters getImportParametersForSandbox(String archiveFilePath, Map<String, Object[]> criteriaMap, String mdsSandboxName) throws Throwable{
        ImportToSandboxParameters.Builder builder = new ImportToSandboxParameters.Builder(archiveFilePath, mdsSandboxName);
        Map<String, String> verticalDetailsMap = CSMigratorUtil.getExtensionDetailsFromMDS("VERTICAL");
        
        if (verticalDetailsMap != null && !verticalDetailsMap.isEmpty()) {
            Object[] listOfObjects = criteriaMap.get("VERTICAL_NAMESPACE_LIST");
            
            List<String> verticalBaseDocs= null;
            
            if (null != listOfObjects) {
                verticalBaseDocs = (List<String>)listOfObjects[0];
            }
            
            builder.withTransferListener(new CSMdsVertTransferListener(verticalBaseDocs));
        }
        return builder.build();
    }

    /**
     * Reads the first element of "sandboxId" and resolves the MDS sandbox name only when the id is
     * non-blank after trimming. A missing or blank id leaves the export parameters null, and they
     * are passed on as null. The IN_PROGRESS status is still recorded. The criteria map is read
     * without a null check.
     */
    public static Status exportSandboxAsCustomizationSet(Number pCustomizationId, String archiveFilePath, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap) throws Throwable{
       Status result = Status.OTHER;
       
       String curMdsSandboxName = null;
       
       String sandboxId = null;
       
       Object[] sandboxIdObj = criteriaMap.get("sandboxId");
       
       if (sandboxIdObj != null && sandboxIdObj.length > 0) {
           sandboxId = (String)sandboxIdObj[0];
       }
       
       if (sandboxId != null && !("".equals(sandboxId.trim()))) {
           curMdsSandboxName = SandboxUtil.getMDSSandboxName(sandboxId);
       }
       
       SandboxExportParameters exportParams = null;
       
       if (curMdsSandboxName != null) {
           SandboxExportParameters.Builder builder = new SandboxExportParameters.Builder(archiveFilePath, curMdsSandboxName);
           exportParams = builder.build();
       }
       
       CSMigratorUtil.updateCustomizationSetStatus(pCustomizationId, "ADF", "IN_PROGRESS",
                                               "Starting transfer from sandbox to compressed file for MDS (LCM) export.",
                                               "Starting transfer from sandbox to compressed file for MDS (LCM) export.",
                                               "Export", false, System.currentTimeMillis(), System.currentTimeMillis());
       
       CSMigratorUtil.logInfo(CSMdsMigrator.class.getName(), "exportCustomizationSet", "Starting Export operation.");
       result = exportMDSSandboxCustomizationLCM(exportParams, pCustomizationId, pCustomizationSetLoc);
       return result;
    }
    
    /**
     * Builds sandbox export parameters from the archive path and sandbox name only. No filters,
     * labels or listeners are added.
     */
    public static SandboxExportParameters getExportParametersForSandbox(String archiveFilePath, Map<String, Object[]> criteriaMap, String mdsSandboxName) throws Throwable{
        SandboxExportParameters.Builder builder = new SandboxExportParameters.Builder(archiveFilePath, mdsSandboxName);
        return builder.build();
    }
    
    /**
     * Sandbox counterpart of exportMDSCustomizationLCM, using exportSandboxMetadata. It has the
     * same timer handling, the same Throwable-to-ERROR mapping and the same CSV output. It also
     * shares that method's timer and log names, so both exports appear under
     * exportMDSCustomizationLCM in the logs.
     */
    private static Status exportMDSSandboxCustomizationLCM(SandboxExportParameters expParam, Number pCustomizationId, String pCustomizationSetLoc) throws MDSException {
        Status result = Status.OTHER;
        LCMManager lcmManager = LCMManager.getInstance();
        TransferResults tResults = null;
        TimerToken token = null;
        Timer mTimer = Timer.createTimer(Level.INFO, "oracle/adf/csm/CSMdsMigratorUtil", "exportMDSCustomizationLCM", "Export Timer Info");
        CSMigratorUtil.getADFLogger().info(CSMdsMigratorUtil.class.getName(), "exportMDSCustomizationLCM", "Transfering in context of Application:" + getCurrentAppName());
        try {
            token = mTimer.startWithToken();
            tResults = lcmManager.exportSandboxMetadata(expParam);
            mTimer.stopWithToken(token);
            result = processAndLogResults(tResults, "Export");
            /* Create the CSV file */
            createMDSCSV(tResults, pCustomizationId, pCustomizationSetLoc);
         } catch (Throwable e) {
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsMigratorUtil.class.getName(), "exportMDSCustomizationLCM", e.getLocalizedMessage(), e);
            result = Status.ERROR;
        } finally{
            if (mTimer != null) {
                mTimer.cleanupWithToken(token);
            }
        }
        return result;
    }

}
