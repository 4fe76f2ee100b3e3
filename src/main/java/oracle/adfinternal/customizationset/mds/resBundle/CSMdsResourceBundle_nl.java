/*
 * Dutch rows for DISPLAY_NAME and DESCRIPTION; getContents returns the shared static array, so
 * every lookup for nl reads the same rows.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_nl extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Applicatieartefacten"},
        {"DESCRIPTION", "Omvat pagina's, bedrijfsobjecten, referentietabellen, flexvelden, gegevensbeveiligingspolicy's en autorisatiepolicy's"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
