/*
 * Holds Slovak text under the keys DISPLAY_NAME and DESCRIPTION, matched to the Slovak locale by
 * the _sk class-name suffix.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_sk extends ListResourceBundle {
    /**
     * Each row pairs a key with its text, and a key missing here is looked up in the parent bundle
     * instead.
     */
    static final Object[][] contents = {
        { "DISPLAY_NAME", "Artefakty aplikácie" },
        { "DESCRIPTION", "Zahŕňa stránky, biznis objekty, vyhľadávacie kódy, reťazce, stratégie zabezpečenia dát a stratégie autorizácie" }
    };

    protected  Object[][] getContents() {
      return contents;
    }
}
