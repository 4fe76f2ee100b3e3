/*
 * Runs customization set import, export and restore from an ADF page flow by reading a set id, a
 * location and a criteria map from the current request's page flow scope. Each action method
 * gathers these values through getPageFlowParamVal, hands them to a newly created
 * CSADFMigratorImpl and then returns the navigation outcome "success". The bean holds no fields,
 * so every call reads its inputs fresh from the scope.
 */
package oracle.adfinternal.customizationset.ui.bean;

import java.util.Map;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.customizationset.CSADFMigratorImpl;

import org.apache.myfaces.trinidad.context.RequestContext;

public class CSADFMigratorBackingBean {

    public String importCustomizationSet() {
        
        // Params to be provided in pageFlowScope.
        //
        Number pCustomizationId = (Number) getPageFlowParamVal(
                "customizationSetId");
        String pCustomizationSetLoc = (String) getPageFlowParamVal(
                "customizationSetLoc");
        // Any of these values may be null when the scope or key is missing. The casts let null
        // through, but a stored value of another type throws ClassCastException. The raw Map cast
        // is unchecked, so the key and value types inside the map are not verified.
        Map<String, Object[]> criteriaMap =
            (Map)getPageFlowParamVal("criteriaMap");
    
        // A new migrator is built on each action, so no migrator state carries between calls.
        CSADFMigratorImpl adfMigratorImpl = new CSADFMigratorImpl();
        adfMigratorImpl.importCustomizationSet(pCustomizationId, 
                                               pCustomizationSetLoc, 
                                               criteriaMap);
    
        // Return the page outcome
        //
        return "success";
    }
    
    /**
     * Reads the same three keys as importCustomizationSet and passes them in the same order.
     */
    public String exportCustomizationSet() {

        // Params to be provided in pageFlowScope.
        //
        Number pCustomizationId =
            (Number)getPageFlowParamVal("customizationSetId");
        String pCustomizationSetLoc =
            (String)getPageFlowParamVal("customizationSetLoc");
        Map<String, Object[]> criteriaMap =
            (Map)getPageFlowParamVal("criteriaMap");
        
        CSADFMigratorImpl adfMigratorImpl = new CSADFMigratorImpl();
        adfMigratorImpl.exportCustomizationSet(pCustomizationId, 
                                               pCustomizationSetLoc, 
                                               criteriaMap);

        // Return the page outcome
        //
        return "success";
    }
    
    public String restoreCustomizationSet() {

        // Params to be provided in pageFlowScope.
        //
        Number pCustomizationId =
            (Number)getPageFlowParamVal("customizationSetId");
        // Restore reads the backup location key customizationSetBKLoc rather than
        // customizationSetLoc, and passes it in the location argument.
        String pCustomizationSetLoc =
            (String)getPageFlowParamVal("customizationSetBKLoc");
        Map<String, Object[]> criteriaMap =
            (Map)getPageFlowParamVal("criteriaMap");
        
        CSADFMigratorImpl adfMigratorImpl = new CSADFMigratorImpl();
        adfMigratorImpl.restoreCustomizationSet(pCustomizationId, 
                                               pCustomizationSetLoc, 
                                               criteriaMap);

        // Return the page outcome
        //
        return "success";
    }

    /**
     * Returns the page flow scope entry for param, or null when there is no request context, the
     * scope is null or empty, or the key has no value. Each outcome is logged through
     * CSMigratorUtil.logInfo.
     */
    private Object getPageFlowParamVal(String param) {
        
        CSMigratorUtil.logInfo(CSADFMigratorBackingBean.class.getName(),
                                 "getPageFlowParamVal", 
                                 "Get the page flow param: "+param);
        
        // Get the page flow scope
        //
        CSMigratorUtil.logInfo(CSADFMigratorBackingBean.class.getName(),
                                 "getPageFlowParamVal", 
                                 "get the request context");
        RequestContext reqContext = RequestContext.getCurrentInstance();
        if (reqContext == null) {
          CSMigratorUtil.logInfo(CSADFMigratorBackingBean.class.getName(),
                                   "getPageFlowParamVal", 
                                   "Request Context is null");
          return null;
        }
                
        CSMigratorUtil.logInfo(CSADFMigratorBackingBean.class.getName(),
                                 "getPageFlowParamVal", 
                                 "Get the page flow scope");
        Map pageFlowScopeMap = reqContext.getPageFlowScope();
        
        // An empty scope is treated like a missing one, so no lookup is attempted.
        if ((pageFlowScopeMap == null) || pageFlowScopeMap.isEmpty()) {
          CSMigratorUtil.logInfo(CSADFMigratorBackingBean.class.getName(),
                                   "getPageFlowParamVal", 
                                   "Page flow scope is null");
          return null;
        }
        
        // Get the value and serve
        //
        CSMigratorUtil.logInfo(CSADFMigratorBackingBean.class.getName(),
                                 "getPageFlowParamVal", 
                                 "Get the page flow scope value.");
        Object value = pageFlowScopeMap.get(param);

        // An absent key and a key mapped to null are not told apart; both yield null.
        if (value == null) {
          
          CSMigratorUtil.logInfo(CSADFMigratorBackingBean.class.getName(),
                                   "getPageFlowParamVal", 
                                   "Value in page flow scope is null.");
          return null;
        }
        
        return value;
    }

}
