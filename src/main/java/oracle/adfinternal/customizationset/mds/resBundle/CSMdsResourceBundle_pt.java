/*
 * Portuguese values for both keys; it is also the parent of the pt_BR bundle, so keys pt_BR lacks
 * are taken from here.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_pt extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Artefactos da aplicação"},
        {"DESCRIPTION", "Inclui páginas, objetos empresariais, lookups, campos flexíveis, perfis de permissão de acesso a dados e perfis de autorização"},
    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
