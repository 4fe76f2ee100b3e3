package oracle.adfinternal.customizationset.mds.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.mds.core.MDSSession;
import oracle.mds.naming.DocumentName;
import oracle.mds.naming.InvalidReferenceException;
import oracle.mds.naming.InvalidReferenceTypeException;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.persistence.PManager;
import oracle.mds.transfer.TransferContext;
import oracle.mds.transfer.TransferListener;
import oracle.mds.transfer.TransferType;
import oracle.mds.transfer.TransferUnit;
import oracle.mds.transfer.TransferUnitList;

/**
 * MDS transfer listener implementation for vertical customizations export
 * 
 */
public class CSMdsVerticalTransferListener extends TransferListener {


  /**
   * Null until initOperation handles an import or export. The transfer framework reads it through
   * getTransferUnitsNotToProcess.
   */
  private TransferUnitList ExcludeTransferList ;
  /**
   * Read once in the constructor. A null or empty list means no document is ever classed
   * RESOURCE_BUNDLE.
   */
  List<String> ResourceBundleNSList;
  
  
  /**
   *  Initialize the resourceBundleNSList at in the constructor
   */
  public CSMdsVerticalTransferListener() {
    
    // Get the list of resource bundle namespace prefixes
    //
    ResourceBundleNSList = CSMdsMigratorUtil.getResourceBundleNamespaceList();
  }
  
  /**
   * Initializes the unit list
   * according to import or export operation respectively
   * 
   * @param transferContext
   * @param filteredTransferUnitList
   */
  @Override
  public void initOperation(TransferContext transferContext,
                            TransferUnitList filteredTransferUnitList) {

    // Any failure is logged and swallowed, so the transfer goes on with whatever
    // ExcludeTransferList holds at that point, which may be partly filled.
    try {
  
      // Identify if import or export related functionality
      //
      TransferType currentTransferType = transferContext.getTransferType();
      
      // Other transfer types leave ExcludeTransferList as it was. It stays null on a fresh
      // instance, or keeps the previous operation's list on a reused one.
      if (TransferType.EXPORT.equals(currentTransferType)) {
        
        // Special handling for export
        //
        initExcludeListForExport(filteredTransferUnitList);
        
      } else if (TransferType.IMPORT.equals(currentTransferType)) {

        // Special handling at import: Import persdef and RB files only when base definitions do not exist
        //
        initExcludeListForImport(transferContext, 
                                 filteredTransferUnitList);
      }

      
    } catch (Exception e) {
      CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsVerticalTransferListener.class.getName(),
                                              "initOperation", e.getLocalizedMessage(), e);
    }
  }

  /**
   * Determines the type of MDS document being processed
   * 
   * @param tUnit - Tranfer Unit Entry 
   * @return - MDSDocType describing the type of the MDS document: PERSEDEF, RESOURCE_BUNDLE, VERTICAL_CUSTOMIZATION, OTHER
   */
  private MDSDocType getMdsDocumentType(TransferUnit tUnit) {

    MDSDocType result = MDSDocType.OTHER;
  
    if (tUnit == null) {
      
      // A null unit is classed OTHER, so the import and export passes both leave it alone.
      CSMigratorUtil.getADFLogger().warning(CSMdsVerticalTransferListener.class.getName(), "getMdsDocumentType",
                                              "Transfer unit is null");
      return result;
    }

    // Next query the document name being processed
    //
    DocumentName docName = tUnit.getDocumentName();
    
    if (docName != null && docName.isCustomizationName()) {
      
      // The document is a customization document
      
      result = MDSDocType.VERTICAL_CUSTOMIZATION;
      return result;
    }
    
    
    // Otherwise continue to determine whether the document could be a persdef or RB
    // Here the transfer unit name is the intended absolute path where the document is intended from MDS point of view
    //
    String docAbsoluteName = docName.getAbsoluteName();
    
    // Persdef is tested first, so a name that both contains "persdef" and starts with an RB prefix
    // is classed PERSDEF. Both callers treat the two types alike.
    if (isPersDefDoc(docAbsoluteName)) {
      result = MDSDocType.PERSDEF;
    } else if (isResourceBundleDoc(docAbsoluteName)) {
      result = MDSDocType.RESOURCE_BUNDLE;
    } 
    
    // Otherwise the document is of type OTHER
    // 
    return result;
  }

  /**
   * Tests the begining of the document name against the list of RB namespaces
   * @param docAbsoluteName
   * @return - true if doc.getAbsoluteName().startsWit(RBNameSpace)
   */
  private boolean isResourceBundleDoc(String docAbsoluteName) {

    boolean result = false;
    
    if ((ResourceBundleNSList != null) && 
        !ResourceBundleNSList.isEmpty() && 
        (docAbsoluteName != null) && 
        !docAbsoluteName.isEmpty()) {
  
      for (String rbNSPrefix : ResourceBundleNSList) {
        // Prefix test only. The first matching namespace ends the search.
        if (docAbsoluteName.startsWith(rbNSPrefix)) {
          result = true;
          return result;
        }
      }
    }
    
    return result;
  }

  /**
   * 
   * @param docAbsoluteName
   * @return - true if the document absolute name contains the 'persdef' substring
   */
  private boolean isPersDefDoc(String docAbsoluteName) {
    
    boolean result = false;
    
    if ((docAbsoluteName != null) && 
        docAbsoluteName.contains("persdef")) {
      result = true;
    }

    return result;
  }

  /**
   * Initializes the :
   *    - the list of documents to be excluded at persdef and RB import.
   * @param transferContext 
   * @param filteredTransferUnitList
   * @throws InvalidReferenceException 
   * @throws InvalidReferenceTypeException 
   */
  private void initExcludeListForImport(TransferContext transferContext,
                                        TransferUnitList filteredTransferUnitList)
    throws InvalidReferenceException, InvalidReferenceTypeException {

    // Get the session, persistence manager and context
    //
    MDSSession session = transferContext.getTargetMDSSession();
    PManager pManager = session.getPersistenceManager();
    PContext pContext = session.getPContext();

    // Add the already existing persdef and RB documents to the exclude list
    //
    CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                           "initExcludeListForImport", "Initialize the transfer unit list");
    // The list is rebuilt on every import or export, so exclusions from an earlier operation are
    // dropped.
    ExcludeTransferList = TransferUnitList.create();

    CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                           "initExcludeListForImport", "Get the iterator of the entire MDS Transfer unit list");
    Iterator iter = filteredTransferUnitList.iterator();

    CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                           "initExcludeListForImport", "Iterate over the TransferUnitList originally selected by /** doc pattern");
    while (iter.hasNext()) {

      CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                             "initExcludeListForImport", "For each transfer unit");
      TransferUnit tUnit = (TransferUnit)iter.next();

      // Determine if the transfer unit is a persdef, RB or VC.
      //
      MDSDocType tunitDocType = getMdsDocumentType(tUnit);
      // Customizations and all other documents are never excluded on import.
      if (!MDSDocType.PERSDEF.equals(tunitDocType) &&
          !MDSDocType.RESOURCE_BUNDLE.equals(tunitDocType)) {

        // If neither of them, continue
        //
        continue; 
      }

      // For persdef and RB, verify if the file already exists in persistence
      //
      String docName = tUnit.getDocumentName().toString();
      // The name is rebuilt from its string form to look it up in the target repository. An
      // invalid reference throws out of the loop, and the units after it are never checked.
      PDocument pDocument = pManager.getDocument(pContext, DocumentName.create(docName));

      // A null document means the base definition is absent from the target, so the unit is
      // imported. Only persdef and RB documents that already exist are skipped.
      if (pDocument != null) {

        // Document exists. 
        // So exclude the mds document transfer unit 
        //
        CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                               "initExcludeListForImport", "Excluding import for: "+docName);
        
        ExcludeTransferList.add(tUnit);
      }
    }
  }

  /**
   * Initializes the :
   *    - the list of persdef documents not to export in the customization set 
   *    in the case of vertical customizations
   * @param filteredTransferUnitList
   * @throws InvalidReferenceException
   * @throws InvalidReferenceTypeException
   */
  private void initExcludeListForExport(TransferUnitList filteredTransferUnitList)
      throws InvalidReferenceException, InvalidReferenceTypeException {

  // 1. Get the MDS exported list of persDefs and 
  // 2. Remove any corresponding persDef that has a customization 
  // 3. Returned the pruned map of PersDef documents to exclude
  //
  Map<String, TransferUnit> baseDocExcludeMap = new HashMap<String, TransferUnit>();
  List<String> customizationFileList = new ArrayList<String>();

  CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                         "initExcludeListForExport", "Initialize the transfer unit list");
  ExcludeTransferList = TransferUnitList.create();

  CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                         "initExcludeListForExport", "Get the iterator of the entire MDS Transfer unit list");
  Iterator iter = filteredTransferUnitList.iterator();

  CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                         "initExcludeListForExport", "Iterate over the TransferUnitList originally selected by /** doc pattern");
  while (iter.hasNext()) {

    // For each transfer unit
    CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                           "initExcludeListForExport", "For each transfer unit");
    TransferUnit tUnit = (TransferUnit)iter.next();

    MDSDocType tUnitDocType = getMdsDocumentType(tUnit);
    
    // Persdef and RB documents are both exclusion candidates until a matching customization is
    // found.
    if (MDSDocType.PERSDEF.equals(tUnitDocType) ||
        MDSDocType.RESOURCE_BUNDLE.equals(tUnitDocType)) {

      // Add the persdef document to the list. 
      // Here use the BaseDocument absolute name, as persdefs of one local name stand in many packages
      //
      String baseDocLocalName = tUnit.getDocumentName().getLocalName();
      CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                             "initExcludeListForExport", "Adding persdef candidate to map: "+baseDocLocalName);

      // Keyed by absolute name because one local name can occur in many packages. A repeated
      // absolute name overwrites the earlier entry, so the last unit wins.
      baseDocExcludeMap.put(tUnit.getDocumentName().getAbsoluteName(), tUnit);
      
    } else if (MDSDocType.VERTICAL_CUSTOMIZATION.equals(tUnitDocType)) {
      
      // Get the file name. The document local name is the one needed
      //
      String custLocalName = tUnit.getDocumentName().getLocalName();
      CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                             "initExcludeListForExport", "Customization file:  "+custLocalName); 

      
      // Then trim the .xml suffix to get the base definition name (regardless of whether it is persdef, RB)
      //
      String baseDocLocalNameFromCust = removeDotXMLFromCustDocName(custLocalName);
      
      // Convert the customization filename to pdef filename
      //
      CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                             "initExcludeListForExport", "Customization file -> PDefFilename: "+baseDocLocalNameFromCust);

      // The stripped name only gates this step: a customization whose local name does not end in
      // ".xml" keeps no base document in the export. The key itself comes from
      // getBaseDocumentName, not from this string.
      if ((baseDocLocalNameFromCust != null) && !baseDocLocalNameFromCust.isEmpty()) {

        // Regardless of the type (persdef or RB), add the corresponding base document's absolute name
        //
        CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                               "initExcludeListForExport", "Adding the to the list: "+baseDocLocalNameFromCust);
        // The key must be the base document's absolute name, the same form as the keys put into
        // baseDocExcludeMap, or containsKey below never matches and the base document stays
        // excluded.
        customizationFileList.add(tUnit.getDocumentName().getBaseDocumentName().getAbsoluteName());
      }
    }
  }

  // See if there are any persdefs to remove from the initial exclude list, those who have corresponding customization files in the list
  //
  if ((customizationFileList != null) && !customizationFileList.isEmpty() &&
      ((baseDocExcludeMap != null) && !baseDocExcludeMap.isEmpty())) {

      for (String baseDocFileName : customizationFileList) {

          // For each base document name derived from a customization file
          //
          if (baseDocExcludeMap.containsKey(baseDocFileName)) {
            
            TransferUnit tUnit = baseDocExcludeMap.get(baseDocFileName);
            CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                                   "initExcludeListForExport", "Removing from the export exclude list: "+tUnit.getDocumentName().getAbsoluteName());
            // Removing the entry lets the base document be exported with its customization. Every
            // persdef or RB left in the map has no customization in this transfer and is excluded.
            baseDocExcludeMap.remove(baseDocFileName);
            
          } else {
            CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                                   "initExcludeListForExport", "No Operation: Corresponding persdef does not exist: "+baseDocFileName);
          }
      }
  }

  // Populate the the ExcludeTransferList with the persdef candidates for exclusion
  if ((baseDocExcludeMap != null) && !baseDocExcludeMap.isEmpty()) {
    
      Set<String> baseDocAbsoluteNameSet = baseDocExcludeMap.keySet();
      CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                                                   "initExcludeListForExport", "Iterating over the list to be excluded for export");
      // HashMap order is undefined, so the order of units in ExcludeTransferList is arbitrary.
      for (String persDefAbsName: baseDocAbsoluteNameSet) {

          TransferUnit tUnit = baseDocExcludeMap.get(persDefAbsName);
          CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(), 
                                               "initExcludeListForExport", "Excluding export for: "+tUnit.getDocumentName().getAbsoluteName());
          ExcludeTransferList.add(tUnit);
      }
  } else {
      CSMigratorUtil.logInfo(CSMdsVerticalTransferListener.class.getName(),
                                         "initExcludeListForExport", "No base docs to exclude for export.");
  }
  }

  /**
   * 
   * @param custDocName - customization file name
   * @return A String representing the base document name minus the .xml extension
   */
  private String removeDotXMLFromCustDocName(String custDocName) {

    String baseDocNameFromCust = null;
    
    if ((custDocName != null) && 
        !custDocName.isEmpty()) {
    
        // endsWith is case-sensitive, so a name ending in ".XML" is rejected here and returns
        // null.
        if (!custDocName.endsWith(".xml")) {
          
          // Arbritrary customization file naming
          // 
          CSMigratorUtil.getADFLogger().warning(CSMdsVerticalTransferListener.class.getName(), 
                                                "removeDotXMLFromCustDocName", "cust doc name does not end with .xml : "+custDocName);
          
          return baseDocNameFromCust;
        }
        
        // Otherwise remove the ".xml"
        //
        int endIndex = custDocName.length() - ".xml".length();
        
        baseDocNameFromCust = custDocName.substring(0, endIndex);
    } else {
        // An empty name takes this branch too, even though the message says null.
        CSMigratorUtil.getADFLogger().warning(CSMdsVerticalTransferListener.class.getName(), 
                                              "removeDotXMLFromCustDocName", "cust doc name is null");
    }
    return baseDocNameFromCust;
  }
  
  /**
   * 
   * @param transferContext
   * @param curListenerDocsTransferred
   * @param cumTransferUnitResultList
   */
  @Override
  public void postOperation(TransferContext transferContext,
                            TransferUnitList curListenerDocsTransferred,
                            List cumTransferUnitResultList) {
    
  }

  /**
   * 
   * @param transferContext
   * @param curListenerDocsTransferred
   * @param cumTransferUnitResultList
   */
  @Override
  public void postCommit(TransferContext transferContext,
                         TransferUnitList curListenerDocsTransferred,
                         List cumTransferUnitResultList) {
    
  }

  /**
   * 
   * @param transferContext
   * @param curListenerDocsTransferred
   * @param cumTransferUnitResultList
   */
  @Override
  public void rollback(TransferContext transferContext,
                       TransferUnitList curListenerDocsTransferred,
                       List cumTransferUnitResultList) {
    
  }

  /**
   * 
   * @return Returns null as all the handling is done during the initOperation(...) call
   */
  @Override
  public TransferUnitList getAdditionalTransferUnitsToProcess() {
    // Null adds no units. Exclusion is the only effect this listener has on the transfer.
    return null;
  }

  /**
   * 
   * @return The populated TransferUnitList that need to be excluded import/export selected based on the transfer list
   */
  @Override
  public TransferUnitList getTransferUnitsNotToProcess() {
    // May be null or partly filled; see initOperation.
    return ExcludeTransferList;
  }

  /**
   * Classification used to choose exclusion candidates. OTHER units are never excluded.
   */
  private enum MDSDocType {
    PERSDEF, 
    RESOURCE_BUNDLE, 
    VERTICAL_CUSTOMIZATION,
    OTHER;
  }

}
