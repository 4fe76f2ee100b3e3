/*
 * Czech text for the two keys DISPLAY_NAME and DESCRIPTION, chosen by the _cs suffix; getContents
 * hands back the static array itself.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_cs extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Artefakty aplikace"},
        {"DESCRIPTION", "Obsahuje stránky, objekty, vyhledávání, řetězce, zásady zabezpečení dat a zásady autorizace"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
