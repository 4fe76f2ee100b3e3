/*
 * Danish values for DISPLAY_NAME and DESCRIPTION; lookup finds this class by its _da suffix, and
 * any key absent here comes from the base bundle.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_da extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Applikationsartefakter"},
        {"DESCRIPTION", "Inkluderer sider, forretningsobjekter, opslag, fleksfelter, politikker for datasikkerhed og autorisationspolitikker"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
