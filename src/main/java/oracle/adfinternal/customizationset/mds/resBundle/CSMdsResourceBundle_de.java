/*
 * German rows for DISPLAY_NAME and DESCRIPTION, found for the de locale; a key not in contents is
 * sought next in the base bundle.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_de extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Anwendungsartefakte"},
        {"DESCRIPTION", "Umfasst Seiten, Geschäftsobjekte, Lookups, Flexfelder, Datensicherheits-Policys und Autorisierungs-Policys"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
