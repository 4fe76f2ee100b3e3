/*
 * Italian text for the two keys, picked by the _it suffix, with the base bundle as parent for
 * anything missing.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_it extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Artifact applicazione"},
        {"DESCRIPTION", "Include pagine, business object, ricerche, flexfield, criteri di sicurezza dati e criteri di autorizzazione"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
