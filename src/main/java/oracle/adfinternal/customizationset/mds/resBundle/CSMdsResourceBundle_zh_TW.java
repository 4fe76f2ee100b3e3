/*
 * Traditional Chinese text for the two keys, matched to locale zh_TW by the class-name suffix.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_zh_TW extends ListResourceBundle {
    static final Object[][] contents = {
        { "DISPLAY_NAME", "應用程式使用者自建物件" },
        { "DESCRIPTION", "包括頁面、業務物件、查尋、彈性欄位、資料安全原則及授權原則" }
    };

    protected  Object[][] getContents() {
      return contents;
    }
}
