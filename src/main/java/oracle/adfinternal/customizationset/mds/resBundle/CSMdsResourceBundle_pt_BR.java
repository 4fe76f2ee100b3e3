/*
 * Brazilian Portuguese rows; lookup for pt_BR checks this class, then the pt bundle, then the base
 * bundle.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_pt_BR extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Artefatos do aplicativo"},
        {"DESCRIPTION", "Inclui páginas, objetos de negócios, lookups, flexfields, políticas de segurança de dados e políticas de autorização"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
