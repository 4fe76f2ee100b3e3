/*
 * Norwegian values for DISPLAY_NAME and DESCRIPTION, picked for the no locale; keys missing here
 * come from the base bundle.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_no extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Applikasjonsartefakter"},
        {"DESCRIPTION", "Inkluderer sider, forretningsobjekter, oppslag, fleksifelt, retningslinjer for datasikkerhet og autoriseringsretningslinjer"},
    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
