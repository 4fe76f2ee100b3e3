/*
 * Polish rows for DISPLAY_NAME and DESCRIPTION, selected by the _pl suffix, with the base bundle
 * as parent for any key not listed.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_pl extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Artefakty aplikacji"},
        {"DESCRIPTION", "Strony, obiekty biznesowe, wyszukiwania, wzorce, założenia systemowe dot. zabezpieczeń danych, założenia systemowe dot. autoryzacji itd."},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
