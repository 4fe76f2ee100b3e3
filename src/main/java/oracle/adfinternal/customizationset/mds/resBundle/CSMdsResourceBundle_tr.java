/*
 * Turkish display name and description for the bundle, chosen by getBundle for the Turkish locale
 * through the _tr suffix.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_tr extends ListResourceBundle {
    static final Object[][] contents = {
        { "DISPLAY_NAME", "Uygulama oluşumları" },
        { "DESCRIPTION", "Sayfaları, iş nesnelerini, aramaları, esnekalanları, veri güvenlik ilkelerini ve yetki ilkelerini içerir" }
    };

    protected  Object[][] getContents() {
      return contents;
    }
}
