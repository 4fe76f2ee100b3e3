/*
 * French text for DISPLAY_NAME and DESCRIPTION; it also serves as the parent of the fr_CA bundle,
 * so keys missing there are taken from here.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_fr extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Artefacts d'application"},
        {"DESCRIPTION", "Comprend des pages, des business objects, des recherches, des champs flexibles, des stratégies de sécurité de données et des stratégies d'autorisation"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
