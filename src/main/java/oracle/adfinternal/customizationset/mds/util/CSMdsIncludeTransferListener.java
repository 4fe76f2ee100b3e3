package oracle.adfinternal.customizationset.mds.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.adf.share.ADFContext;
import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;
import oracle.mds.transfer.TransferContext;
import oracle.mds.transfer.TransferListener;
import oracle.mds.transfer.TransferType;
import oracle.mds.transfer.TransferUnitList;

public class CSMdsIncludeTransferListener extends TransferListener
{
    
    private TransferUnitList IncludeTransferList; // list of TransferUnits to add to the transfer list for export
    /**
     * Never assigned in this class, so getTransferUnitsNotToProcess always returns null.
     */
    private TransferUnitList ExcludeTransferList; // list of TransferUnits to exlude from the transfer list for import
    List<String> ResourceBundleNSList = CSMdsMigratorUtil.getResourceBundleNamespaceList(); // the resource bundle namespaces
    private List<String> includeBaseDocumentList = new ArrayList<String>(); // list of base doc names to filter on for export.

    /**
     * Creates a default CSMdsIncludeTransferListener with an empty include list.
     */
    public CSMdsIncludeTransferListener()
    {
    }

    /**
     * Create a CSMdsIncludeTransferListener for a given list of base documents
     * 
     * @param includeBaseDocList
     */
    public CSMdsIncludeTransferListener(List<String> includeBaseDocList)
    {
        // The caller's list is kept by reference, not copied, so later changes to it show up in
        // the next export.
        includeBaseDocumentList = includeBaseDocList;
    }
    
    /**
     * Allows us to set our own values right at the start of the process based on our own rules
     * for how to process a transfer operation
     * 
     * @param transferContext - The contents of this object tell us the transfertype, sessionid among other things.
     * @param filteredTransferUnitList - This is the transfer list pulled from the passed in List<String> during the
     * exportData method (could wild cards such as ** in the string list, and are resolve here in this list)
     */    
    public void initOperation(TransferContext transferContext, TransferUnitList filteredTransferUnitList)
    {
        // Get the transfer type
        try
        {
        // Any failure is logged and rethrown unchecked, so it reaches the caller of the transfer
        // instead of being swallowed.
        TransferType currentTransferType = transferContext.getTransferType();

        if (TransferType.EXPORT.equals(currentTransferType))
        {
          initIncludeListForExport(filteredTransferUnitList);
        }
        else if (TransferType.IMPORT.equals(currentTransferType))
        {
          initIncludeListForImport(transferContext, filteredTransferUnitList);          
        }
        }
        catch (Exception e)
        {
          CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsIncludeTransferListener.class.getName(), "initOperation", e.getLocalizedMessage(), e);
          throw new RuntimeException(e);
        }
    }
    
    private void initIncludeListForExport(TransferUnitList filteredTransferUnitList)
    {       
        // The previous context is restored in finally, even when building the list fails, so the
        // caller's ADF context is left as it was.
        ADFContext oldContext = null;
        // The MDS instance comes from the context just initialized here, not from the transfer
        // context.
        try
        {
            // first call init to get the context started.
            oldContext = ADFContext.initADFContext(null, null, null, null);
            
            // Build the include list from the base document names.            
            IncludeTransferList = 
                 TransferUnitList.create((MDSInstance)ADFContext.getCurrent().getMDSInstanceAsObject(),
                              includeBaseDocumentList,
                              null,        
                              true, false);                                                             
        }
        catch (MDSException e)
        {
          CSMigratorUtil.getADFLogger().logp(Level.SEVERE, CSMdsIncludeTransferListener.class.getName(), "initIncludeListForExport", e.getLocalizedMessage(), e);
          throw new RuntimeException(e);
        }
        finally
        {
          ADFContext.resetADFContext(oldContext);
        }
    }
    
    /**
     * Import adds nothing, so IncludeTransferList keeps its value from any earlier export, or
     * stays null.
     */
    private void initIncludeListForImport(TransferContext transferContext, TransferUnitList filteredTransferUnitList)
    {   
    
    }

    public TransferUnitList getTransferUnitsNotToProcess()
    {
      // no exclusions.
      return ExcludeTransferList;
    }

    /** get the list to be included */
    public TransferUnitList getAdditionalTransferUnitsToProcess()
    {
       // Null until an export initOperation has succeeded.
       return IncludeTransferList;
    
    }

    /** 
     * This method will get executed after MDS completes the export process (including serialization).
     */
    public void postOperation(TransferContext transferContext, TransferUnitList curListenerDocsTransferred, List cumTransferUnitResultList)
    {
    }
    
    /**
     * Extra....won't support though
     * 
     * @param transferContext
     * @param curListenerDocsTransferred
     * @param cumTransferUnitResultList
     */ 
    public void postCommit(TransferContext transferContext, TransferUnitList curListenerDocsTransferred, List cumTransferUnitResultList)
    {        
    }

    /** 
     * Extra....won't support
     */
    public void rollback(TransferContext transferContext, TransferUnitList curListenerDocsTransferred, List cumTransferUnitResultList)
    {     
    }    
   
}
