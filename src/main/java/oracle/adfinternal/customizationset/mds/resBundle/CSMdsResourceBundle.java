/*
 * Default rows for DISPLAY_NAME and DESCRIPTION; the locale bundles fall back to these keys
 * through ResourceBundle parent lookup when they lack one.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Application artifacts"},
        {"DESCRIPTION", "Includes pages, business objects, lookups, flexfields, data security policies, and authorization policies"},
    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
