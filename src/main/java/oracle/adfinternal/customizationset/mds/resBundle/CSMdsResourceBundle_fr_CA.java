/*
 * Canadian French rows; ResourceBundle tries this class first for fr_CA, then the fr bundle, then
 * the base bundle for any key it lacks.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_fr_CA extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Artefacts d'application"},
        {"DESCRIPTION", "Comprend des pages, des objets d'affaires, des consultations, des champs flexibles, des politiques de sécurité des données et des politiques d'autorisation"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
