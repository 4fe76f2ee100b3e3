/*
 * Spanish rows for DISPLAY_NAME and DESCRIPTION, selected by the _es suffix; keys must match the
 * base bundle exactly for lookups to land here.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_es extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Artefactos de Aplicación"},
        {"DESCRIPTION", "Incluidas páginas, objetos de negocio, consultas, campos flexibles, políticas de seguridad de datos y políticas de autorización"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
