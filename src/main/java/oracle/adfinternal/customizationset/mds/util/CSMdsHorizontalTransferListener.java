package oracle.adfinternal.customizationset.mds.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.mds.naming.DocumentName;
import oracle.mds.naming.InvalidReferenceException;
import oracle.mds.naming.InvalidReferenceTypeException;
import oracle.mds.transfer.TransferContext;
import oracle.mds.transfer.TransferListener;
import oracle.mds.transfer.TransferType;
import oracle.mds.transfer.TransferUnit;
import oracle.mds.transfer.TransferUnitList;

/**
*
  This class is used to manage and Export of horizontal paths. If personalization documents exist on a namespace, then
  the horizontal path should not be exported. It is accomplished by fetching the personalization documents and providing the corresponding
  documents  to exclude to the transfer framework.
*/
public class CSMdsHorizontalTransferListener extends TransferListener
{ 
    
    /**
     * Rebuilt on each export initOperation. It stays null until then, and an import leaves it
     * unchanged.
     */
    private TransferUnitList ExcludeTransferList;
    
    /**
     * Null means no namespace is exempt, so every customization left in the map is excluded.
     */
    private List<String> namespaceList = null;
    
    private enum MDSDocType { SITE_CUSTOMIZATION, BASE_DOC };

    /**
     * Only an export builds the exclude list. Exceptions are logged and not rethrown, so the
     * transfer goes on with whatever exclude list exists at that point, which may be null or
     * partly filled.
     */
    public void initOperation(TransferContext transferContext, TransferUnitList filteredTransferUnitList)
    {
        // Get the transfer type
        try
        {
        TransferType currentTransferType = transferContext.getTransferType();
    
        if (TransferType.EXPORT.equals(currentTransferType))
        {
          initExcludeListForExport(filteredTransferUnitList);
        }
        else if (TransferType.IMPORT.equals(currentTransferType))
        {
          // don't do anything
        }
        
        }
        catch (Exception e)
        {
          CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsHorizontalTransferListener.class.getName(), "initOperation", e.getLocalizedMessage(), e);
        }
    }

    
    
    /**
     * Any unit whose name is not a customization name counts as a base document, including a null
     * unit or a null document name.
     */
    private MDSDocType getMdsDocumentType(TransferUnit tUnit)
    {
        MDSDocType result = MDSDocType.BASE_DOC;
        
        if (tUnit == null)
        {
          CSMigratorUtil.getADFLogger().warning(CSMdsHorizontalTransferListener.class.getName(), "getMdsDocumentType", "Transfer unit is null");
          return result;
        }
        
        DocumentName docName = tUnit.getDocumentName();
        
        if (docName != null && docName.isCustomizationName())
        {
          result = MDSDocType.SITE_CUSTOMIZATION;
          return result;
        }
        
        // otherwise assume default base doc
        
        return result;
    }
    
    
    /**
     * Initializer method to set up the list of horizontal namespaces.  Any persdefs that exist on these namespaces will not be excluded from an
     * export.
     */
    public void setHorizontalNameSpaces(List<String> namespaces)
    {        
       namespaceList = namespaces;        
    }

    
    
    /**
     * Builds the list of site customizations to exclude from an export.
     *  
     * @param filteredTransferUnitList
     * @throws InvalidReferenceException
     * @throws InvalidReferenceTypeException
     */
    private void initExcludeListForExport(TransferUnitList filteredTransferUnitList) throws InvalidReferenceException, InvalidReferenceTypeException
    {
        // Keyed by the absolute name of the customization's base document, so a base document and
        // its customization meet on the same key.
        Map<String, TransferUnit> custDocExcludeMap = new HashMap<String, TransferUnit>();
        List<String> baseDocFileList = new ArrayList<String>();
        
        CSMigratorUtil.logInfo(CSMdsHorizontalTransferListener.class.getName(), "initExcludeListForExport", "Initialize the transfer unit list");
        // A fresh list per export keeps units from an earlier run from carrying over.
        ExcludeTransferList = TransferUnitList.create();        
        
        CSMigratorUtil.logInfo(CSMdsHorizontalTransferListener.class.getName(), "initExcludeListForExport", "Get the iterator of the entire MDS Transfer unit list");
        Iterator iter = filteredTransferUnitList.iterator();
        CSMigratorUtil.logInfo(CSMdsHorizontalTransferListener.class.getName(), "initExcludeListForExport", "Iterate over the TransferUnitList originally selected by /** doc pattern");
        while (iter.hasNext())
        {
            CSMigratorUtil.logInfo(CSMdsHorizontalTransferListener.class.getName(), "initExcludeListForExport", "For each transfer unit");
            TransferUnit tUnit = (TransferUnit)iter.next();                        
            MDSDocType tUnitDocType = getMdsDocumentType(tUnit);
            
            if (MDSDocType.SITE_CUSTOMIZATION.equals(tUnitDocType))
            {
                // get the local name of the site customization; its base document's absolute name is the match string
                String custDocLocalName = tUnit.getDocumentName().getLocalName();
                
                CSMigratorUtil.logInfo(CSMdsHorizontalTransferListener.class.getName(), "initExcludeListForExport", "Adding persdef candidate to map: " + custDocLocalName);
                
                // customization name is basedocname.xml (i.e., tBase.xml). Remove the .xml
                String baseDocLocalNameFromCust = removeDotXMLFromCustDocName(custDocLocalName);
                
                // The stripped name is only used as a check. A local name without .xml puts the
                // unit under a null key. A later customization with the same key replaces the
                // earlier entry, so one unit is kept per base document.
                custDocExcludeMap.put(baseDocLocalNameFromCust == null ? null
                                      : tUnit.getDocumentName().getBaseDocumentName().getAbsoluteName(), tUnit);
            }
            else if (MDSDocType.BASE_DOC.equals(tUnitDocType))
            {
                // get the local name of the base document; its absolute name is the match string
                String baseDocLocalName = tUnit.getDocumentName().getLocalName();
                
                CSMigratorUtil.logInfo(CSMdsHorizontalTransferListener.class.getName(), "initExcludeListForExport", "Customization file:  " + baseDocLocalName);
                if (baseDocLocalName != null && !baseDocLocalName.isEmpty())
                {
                  CSMigratorUtil.logInfo(CSMdsHorizontalTransferListener.class.getName(), "initExcludeListForExport", "Adding the to the list: " + baseDocLocalName);
                  // This absolute name is compared with the map keys below.
                  baseDocFileList.add(tUnit.getDocumentName().getAbsoluteName());
                }
            }            
        }
        // here get all the base docs, create the list, and iterate over the list.
        // if the basedoc is found in the map, remove the tunit from the map
        // so it won't be excluded from the transfer.
        if (baseDocFileList != null && !baseDocFileList.isEmpty()
            && custDocExcludeMap != null && !custDocExcludeMap.isEmpty())
        {
          // A customization whose base document is also in this transfer is dropped from the map,
          // and so it is exported along with that base document.
          for (String baseDocFileName : baseDocFileList)
          {
            if (custDocExcludeMap.containsKey(baseDocFileName))
            {
              // need to remove the tunit from the map          
              TransferUnit tUnit = custDocExcludeMap.get(baseDocFileName);
              CSMigratorUtil.logInfo(CSMdsHorizontalTransferListener.class.getName(), "initExcludeListForExport", "Removing from the export exclude list: " + tUnit.getDocumentName().getAbsoluteName());              
              custDocExcludeMap.remove(baseDocFileName);
            }
            else
            {
              CSMigratorUtil.logInfo(CSMdsHorizontalTransferListener.class.getName(), "initExcludeListForExport", "No Operation: Corresponding persdef does not exist: " + baseDocFileName);                          
            }
          }
        }     
        
        String baseDocName = null;
        if (custDocExcludeMap != null && !custDocExcludeMap.isEmpty())
        {
            Set<String> baseDocAbsoluteNameSet = custDocExcludeMap.keySet();
            CSMigratorUtil.logInfo(CSMdsHorizontalTransferListener.class.getName(), "initExcludeListForExport", "Iterating over the list to be excluded for export");
            
            // What is left are customizations whose base document is not in this transfer. These
            // are excluded unless their base document is on the namespace list.
            for (String baseDocAbsoluteName : baseDocAbsoluteNameSet)
            {                
                TransferUnit tUnit = custDocExcludeMap.get(baseDocAbsoluteName);
                CSMigratorUtil.logInfo(CSMdsHorizontalTransferListener.class.getName(), "initExcludeListForExport", "Excluding export for: " + tUnit.getDocumentName().getAbsoluteName());
                
                // don't exclude for export if on namespace list.
                // getBaseDocumentName() returns null for non cust documents.
                if (namespaceList != null && tUnit.getDocumentName() != null
                    && tUnit.getDocumentName().getBaseDocumentName() != null)
                {
                   baseDocName = tUnit.getDocumentName().getBaseDocumentName().getAbsoluteName();
                }
                else
                {
                   // Reset on each pass so a name from the previous unit cannot match.
                   baseDocName = null;  
                }
                
                // if this persdef is on the namespace list, don't exclude.
                if (baseDocName != null && namespaceList.contains(baseDocName))
                {
                   // don't add to the exclude list                  
                   continue;
                }
                else
                {
                   ExcludeTransferList.add(tUnit);
                }                               
            }
          
        }
        else
        {
          CSMigratorUtil.logInfo(CSMdsHorizontalTransferListener.class.getName(), "initExcludeListForExport", "No base docs to exclude for export.");          
        }
    }
    
    
    
    /**
     * Returns the name without its .xml suffix, or null for a null, empty or differently ending
     * name. The check is case-sensitive. Example: tBase.xml has length 9, so endIndex is 5 and the
     * result is tBase.
     */
    private String removeDotXMLFromCustDocName(String custDocName)
    {        
       String baseDocNameFromCust = null;
       
       if (custDocName != null && !custDocName.isEmpty())
       {
       
        if (!custDocName.endsWith(".xml"))
        {
            CSMigratorUtil.getADFLogger().warning(CSMdsHorizontalTransferListener.class.getName(), "removeDotXMLFromCustDocName", "cust doc name does not end with .xml : " + custDocName);
            return baseDocNameFromCust; // don't know how to handle this scenario
        }
        
        int endIndex = custDocName.length() - ".xml".length();
        baseDocNameFromCust = custDocName.substring(0, endIndex);
        
       }
       else
       {
         CSMigratorUtil.getADFLogger().warning(CSMdsHorizontalTransferListener.class.getName(), "removeDotXMLFromCustDocName", "cust doc name is null");
       }      
       
       return baseDocNameFromCust;        
               
    }
    
    

    /**
     * Null until an export has run initOperation.
     */
    public TransferUnitList getTransferUnitsNotToProcess()
    {
      return ExcludeTransferList;
    }

    /**
     * Null, because this listener adds no units.
     */
    public TransferUnitList getAdditionalTransferUnitsToProcess()
    {
      // no client-level includes for export
      return null;
    }

    public void postOperation(TransferContext transferContext, TransferUnitList curListenerDocsTransferred, List cumTransferUnitResultList)
    {
    }

    public void postCommit(TransferContext transferContext, TransferUnitList curListenerDocsTransferred, List cumTransferUnitResultList)
    {        
    }

    public void rollback(TransferContext transferContext, TransferUnitList curListenerDocsTransferred, List cumTransferUnitResultList)
    {         
    }
}
