/*
 * Hungarian rows for DISPLAY_NAME and DESCRIPTION, chosen for the hu locale; keys absent here fall
 * back to the base bundle.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_hu extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Alkalmazás modellelemei"},
        {"DESCRIPTION", "Tartalmaz oldalakat, üzleti objektumokat, kereséseket, flexmezőket, adatbiztonsági házirendeket és hitelesítési házirendeket"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
