/*
 * Decides which MDS documents a transfer must leave out: persdef and resource bundle base
 * documents are withheld unless listed for inclusion. The transfer calls initOperation, which
 * classifies each unit with getMdsDocumentType and rebuilds ExcludeTransferList.
 * getTransferUnitsNotToProcess then hands that list back. On import, such a document is skipped
 * when the target repository already holds it. On export, it is skipped unless a customization
 * document in the same transfer resolves to its path. A list of absolute names given at
 * construction exempts documents from both rules, and the remaining listener callbacks do nothing.
 */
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
 * Instances hold state: each import or export initOperation replaces the exclusion list, so an
 * instance reports only its latest operation. ResourceBundleNSList is read once, when the instance
 * is created.
 */
public class CSMdsVertTransferListener extends TransferListener {

    /**
     * PERSDEF and RESOURCE_BUNDLE are handled identically by both the import and export rules.
     * VERTICAL_CUSTOMIZATION only drives export matching, and OTHER units are never excluded.
     */
    private enum MDSDocType {

        PERSDEF, RESOURCE_BUNDLE, VERTICAL_CUSTOMIZATION, OTHER
    }

    /**
     * Units to skip, written only by the two init methods and returned as is by
     * getTransferUnitsNotToProcess. It stays null until an import or export initOperation has run.
     */
    private TransferUnitList ExcludeTransferList;

    /**
     * Namespace prefixes that mark a document as a resource bundle; a null or empty list makes
     * isResourceBundleDoc return false for every name.
     */
    List<String> ResourceBundleNSList = CSMdsMigratorUtil.getResourceBundleNamespaceList();

    /**
     * Absolute document names exempt from exclusion. The no-argument constructor leaves this
     * empty, so every candidate is subject to the rules, while a null list turns exclusion off,
     * since both init methods test for null before adding anything.
     */
    private List<String> includeBaseDocumentList = new ArrayList<String>();

    public CSMdsVertTransferListener() {
    }

    public CSMdsVertTransferListener(List<String> includeBaseDocList) {
        // The given reference is stored as passed; passing null disables all exclusions.
        includeBaseDocumentList = includeBaseDocList;
    }

    @Override
    public void initOperation(TransferContext transferContext,
                       TransferUnitList filteredTransferUnitList) {
        try {
            // Any transfer type other than EXPORT or IMPORT leaves ExcludeTransferList as the
            // previous call left it, or null.
            TransferType currentTransferType = transferContext.getTransferType();
            if (TransferType.EXPORT.equals(currentTransferType)) {
                initExcludeListForExport(filteredTransferUnitList);
            } else if (TransferType.IMPORT.equals(currentTransferType)) {
                initExcludeListForImport(transferContext, filteredTransferUnitList);
            }
        } catch (Exception e) {
            // Failures are logged at SEVERE and rethrown unchecked, so the exception leaves
            // initOperation instead of a partly built list being used silently.
            CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsVertTransferListener.class.getName(),
                                               "initOperation", e.getLocalizedMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Figure out MDS's internal document type given the transferunit
     * @param tUnit transfer unit
     * @return {@link MDSDocType} for given transfer unit
     */
    private MDSDocType getMdsDocumentType(TransferUnit tUnit)
    {
        MDSDocType result = MDSDocType.OTHER;
        if (tUnit == null) {
            CSMigratorUtil.getADFLogger().warning(CSMdsVertTransferListener.class.getName(), "getMdsDocumentType", "Transfer unit is null");
            return result;
        }

        DocumentName docName = tUnit.getDocumentName();
        // A customization name is classified before any name test runs, so a customization whose
        // path contains "persdef" is never treated as a PERSDEF candidate.
        if (docName != null) {
            //we treat customization objects first separately
            if (docName.isCustomizationName()) {
                result = MDSDocType.VERTICAL_CUSTOMIZATION;
                return result;
            }
        }

        String docAbsoluteName = docName.getAbsoluteName();
        // The persdef test runs first, so a name that contains "persdef" and also starts with a
        // resource bundle prefix is PERSDEF; callers treat both kinds alike.
        if (isPersDefDoc(docAbsoluteName)) {
            result = MDSDocType.PERSDEF;
        } else if (isResourceBundleDoc(docAbsoluteName)) {
            result = MDSDocType.RESOURCE_BUNDLE;
        }

        return result;
    }

    /**
     * Check if the given absolute MDS doc name is a resource bundle doc
     * @param docAbsoluteName mds absolute doc name
     * @return return true if the given doc name is a resource bundle doc
     */
    private boolean isResourceBundleDoc(String docAbsoluteName) {
        boolean result = false;
        if (ResourceBundleNSList == null || ResourceBundleNSList.isEmpty()) {
            return result;
        }

        if (docAbsoluteName == null || docAbsoluteName.isEmpty()) {
            return result;
        }

        // A plain prefix match where the first hit wins and no separator is required, so prefix
        // "/oracle/rb" matches "/oracle/rb/Msgs.xlf" and also "/oracle/rbx/Other.xlf".
        for (String rbNSPrefix : ResourceBundleNSList) {
            if (docAbsoluteName.startsWith(rbNSPrefix)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Check if the given absolute MDS doc name is a persdef doc
     * @param docAbsoluteName mds absolute doc name
     * @return return true if the given doc name is a persdef doc
     */
    private boolean isPersDefDoc(String docAbsoluteName) {
        boolean result = false;
        // A case-sensitive substring test anywhere in the name: "/a/persdef/b.xml" and
        // "/a/mypersdef.xml" both match, but "/a/PersDef/b.xml" does not.
        if (docAbsoluteName != null && docAbsoluteName.contains("persdef")) {
            result = true;
        }

        return result;
    }

    private void initExcludeListForImport(TransferContext transferContext,
                                   TransferUnitList filteredTransferUnitList)
                                                     throws InvalidReferenceException,
                                                            InvalidReferenceTypeException {
        // Existence is checked against the import's target repository, through the target
        // session's persistence manager and context.
        MDSSession session = transferContext.getTargetMDSSession();
        PManager pManager = session.getPersistenceManager();
        PContext pContext = session.getPContext();

        CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForImport",
                               "Initialize the transfer unit list");
        // A fresh list replaces whatever an earlier operation built.
        ExcludeTransferList = TransferUnitList.create();
        CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForImport",
                               "Get the iterator of the entire MDS Transfer unit list");
        Iterator iter = filteredTransferUnitList.iterator();
        CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForImport",
                               "Iterate over the TransferUnitList originally selected by /** doc pattern");

        while (iter.hasNext()) {
            CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForImport",
                                   "For each transfer unit");
            TransferUnit tUnit = (TransferUnit) iter.next();

            MDSDocType tunitDocType = getMdsDocumentType(tUnit);
            // Only persdef and resource bundle units can be excluded on import; customizations and
            // all other documents always pass through.
            if (!(MDSDocType.PERSDEF.equals(tunitDocType) || MDSDocType.RESOURCE_BUNDLE.equals(tunitDocType))) {
                continue;
            }

            String docName = tUnit.getDocumentName().toString();
            String absoluteName = tUnit.getDocumentName().getAbsoluteName();
            // pDocument is non-null when the target already holds a document with this name. The
            // import then skips the incoming unit unless its absolute name is in the include list.
            PDocument pDocument = pManager.getDocument(pContext,
                                                       DocumentName.create(docName));

            //If the document is not in the include list and a document
            //in the target exactly matches it, add it to the exclude list.
            if (includeBaseDocumentList != null && !includeBaseDocumentList.contains(absoluteName) &&
                pDocument != null) {
                CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForImport",
                                       "Excluding import for: " + docName);
                ExcludeTransferList.add(tUnit);
            }
        }
    }

    /*
     * Decide if a persDef base document in the TransferUnitList should be excluded for export
     */
    private void initExcludeListForExport(TransferUnitList filteredTransferUnitList)
                                                     throws InvalidReferenceException,
                                                            InvalidReferenceTypeException {
        //This is the Map of the persDef base document names that will be excluded
        Map<String, TransferUnit> baseDocExcludeMap = new HashMap<String, TransferUnit>();
        // Absolute names of customization documents with ".xml" stripped, later reduced to the
        // base document path each one customizes.
        List<String> customizationFileList = new ArrayList<String>();

        CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForExport",
                               "Initialize the transfer unit list");
        // A fresh list replaces whatever an earlier operation built.
        ExcludeTransferList = TransferUnitList.create();
        CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForExport",
                               "Get the iterator of the entire MDS Transfer unit list");
        Iterator iter = filteredTransferUnitList.iterator();
        CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForExport",
                               "Iterate over the TransferUnitList originally selected by /** doc pattern");

        while (iter.hasNext()) {
            CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForExport",
                                   "For each transfer unit");
            TransferUnit tUnit = (TransferUnit) iter.next();

            MDSDocType tUnitDocType = getMdsDocumentType(tUnit);
            // Candidates start out excluded. Each one not in the include list is recorded in
            // baseDocExcludeMap under its absolute name, and is taken out again only if a
            // customization in this same transfer maps to that key.
            if (MDSDocType.PERSDEF.equals(tUnitDocType) || MDSDocType.RESOURCE_BUNDLE.equals(tUnitDocType)) {
                //Create a Map  from transfer unit doc list with base document absolute names as the key
                String baseDocLocalName = tUnit.getDocumentName().getLocalName();
                String baseDocAbsoluteName = tUnit.getDocumentName().getAbsoluteName();

                CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForExport",
                                       "Adding persdef candidate to map: " + baseDocLocalName +
                                       " Absolute Name " + baseDocAbsoluteName);

                if (includeBaseDocumentList != null &&
                    !includeBaseDocumentList.contains(baseDocAbsoluteName)) {
                    CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(),
                                           "initExcludeListForExport",
                                           "Adding absoluteDocName to map " + baseDocAbsoluteName);
                    // A repeated absolute name overwrites the earlier entry, so each key keeps
                    // only the last unit seen.
                    baseDocExcludeMap.put(baseDocAbsoluteName, tUnit);
                } else {
                    CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForExport",
                                           "Not added to the baseDocExcludeMap " + baseDocAbsoluteName);
                }
                continue;
            } else if (MDSDocType.VERTICAL_CUSTOMIZATION.equals(tUnitDocType)) {
                //It is a customization file, trim the name to leave only the base document name
                String custLocalName = tUnit.getDocumentName().getLocalName();
                String custAbsoluteName = tUnit.getDocumentName().getAbsoluteName();

                CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForExport",
                                       "Customization file:  " + custLocalName);
                removeDotXMLFromCustDocName(custLocalName);
                
                // Only the absolute name feeds the matching. For example,
                // "/app/mdssys/cust/site/site/page.jsff.xml" becomes
                // "/app/mdssys/cust/site/site/page.jsff". A null result, from a name not ending in
                // ".xml", is dropped below.
                String baseDocAbsoluteNameFromCust = removeDotXMLFromCustDocName(custAbsoluteName);

                CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForExport",
                                       "Customization file -> PDefFilename: " + baseDocAbsoluteNameFromCust);

                //Add it to the list
                if (baseDocAbsoluteNameFromCust != null &&
                    !baseDocAbsoluteNameFromCust.isEmpty()) {
                    CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForExport",
                                           "Adding the to the list: " + baseDocAbsoluteNameFromCust);
                    customizationFileList.add(baseDocAbsoluteNameFromCust);
                }
            }
        }

        // now go through the list of Customization Files
        if (customizationFileList != null && !customizationFileList.isEmpty() &&
            baseDocExcludeMap != null && !baseDocExcludeMap.isEmpty()) {
            for (String baseDocFileName : customizationFileList) {
                String baseDocFileTrimmedPath = "";
                if(baseDocFileName.contains("mdssys")){
                    // Keeps the part before "/mdssys" plus the last path segment. For
                    // "/app/mdssys/cust/site/site/page.jsff", indexOf("mdssys") is 5, so the cut
                    // is at 4 (the slash), giving "/app" + "/page.jsff" = "/app/page.jsff". That
                    // result must equal a base document's absolute name exactly to match.
                    baseDocFileTrimmedPath = baseDocFileName.substring(0, baseDocFileName.indexOf("mdssys")-1) + baseDocFileName.substring(baseDocFileName.lastIndexOf('/'));
                }
                else{
                    // Names without "mdssys" are compared unchanged.
                    baseDocFileTrimmedPath = baseDocFileName;
                }
                CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForExport",
                                       "Trimmed value for baseDocFileName: " + baseDocFileTrimmedPath);
                    // A hit means a customization of this base document is in the export, so the
                    // base document leaves the map and is exported. A second customization with
                    // the same key then misses and only logs.
                    if (baseDocExcludeMap.containsKey(baseDocFileTrimmedPath)) {
                        //matching persdef exists
                        TransferUnit tUnit = baseDocExcludeMap.get(baseDocFileTrimmedPath);
                        CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(),
                                               "initExcludeListForExport",
                                               "Removing from the export exclude list: " +
                                               tUnit.getDocumentName().getAbsoluteName());
                        //Since the matching persDef exists, remove it from the list
                        baseDocExcludeMap.remove(baseDocFileTrimmedPath);
                    } else {
                        //matching persdef does not exist
                        CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(),
                                               "initExcludeListForExport",
                                               "No Operation: Corresponding persdef does not exist: " +
                                               baseDocFileName);
                    }
            }
        }
        // now copy rest of the baseDocFileNames to the excludeList
        if (baseDocExcludeMap != null && !baseDocExcludeMap.isEmpty()) {
            //there are base docs in the list to be excluded.
            Set<String> baseDocAbsoluteNameSet = baseDocExcludeMap.keySet();
            CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(),
                                   "initExcludeListForExport",
                                   "Iterating over the list to be excluded for export");

            // Entries still in the map had no matching customization and go onto the exclusion
            // list; each addition is also logged at SEVERE level.
            for (String persDefAbsName : baseDocAbsoluteNameSet) {
                TransferUnit tUnit = baseDocExcludeMap.get(persDefAbsName);
                CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForExport",
                                       "Excluding export for: " +
                                       tUnit.getDocumentName().getAbsoluteName());
                CSMigratorUtil.getADFLogger().logp(Level.SEVERE,
                                                   CSMdsVertTransferListener.class.getName(),
                                                   "initExcludeListForExport",
                                                   "Adding to ExcludeTransferList from Map " +
                                                   persDefAbsName);
                ExcludeTransferList.add(tUnit);
            }
        } else {
            //no persdef base docs to be excluded
            CSMigratorUtil.logInfo(CSMdsVertTransferListener.class.getName(), "initExcludeListForExport",
                                   "No base docs to exclude for export.");
        }

    }

    /**
     * Returns the name minus a trailing ".xml", or null with a warning when the name is null,
     * empty or ends differently; the test is case-sensitive, so "page.XML" gives null. For
     * "/a/page.jsff.xml" (length 16), endIndex is 12, giving "/a/page.jsff".
     */
    private String removeDotXMLFromCustDocName(String custDocName) {
        String baseDocNameFromCust = null;
        if (custDocName == null || custDocName.isEmpty()) {
            CSMigratorUtil.getADFLogger().warning(CSMdsVertTransferListener.class.getName(), "removeDotXMLFromCustDocName", "cust doc name is null");
            return baseDocNameFromCust;
        }
        
        String extension = ".xml";
        if (!custDocName.endsWith(extension)) {
            CSMigratorUtil.getADFLogger().warning(CSMdsVertTransferListener.class.getName(), "removeDotXMLFromCustDocName", "cust doc name does not end with .xml : " + custDocName);
            return baseDocNameFromCust;
        }

        int endIndex = custDocName.length() - extension.length();
        baseDocNameFromCust = custDocName.substring(0, endIndex);

        return baseDocNameFromCust;
    }

    @Override
    public TransferUnitList getTransferUnitsNotToProcess() {
        // Null if no import or export initOperation has run on this instance.
        return ExcludeTransferList;
    }

    @Override
    public TransferUnitList getAdditionalTransferUnitsToProcess() {
        // The listener contributes no extra units to the transfer.
        return null;
    }

    @Override
    public void postOperation(TransferContext transferContext, TransferUnitList curListenerDocsTransferred,
                              List cumTransferUnitResultList) {
        // The listener holds no per-operation resources, so the post-operation, post-commit and
        // rollback callbacks have nothing to release or undo.
        return;
    }

    @Override
    public void postCommit(TransferContext transferContext, TransferUnitList curListenerDocsTransferred,
                           List cumTransferUnitResultList) {
        return;
    }

    @Override
    public void rollback(TransferContext transferContext, TransferUnitList curListenerDocsTransferred,
                         List cumTransferUnitResultList) {
        return;
    }
}
