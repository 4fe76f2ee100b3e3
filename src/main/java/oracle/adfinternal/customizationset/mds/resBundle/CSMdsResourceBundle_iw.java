/*
 * Hebrew rows, under the legacy iw code Java uses for Hebrew; both keys match the base bundle's
 * names.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_iw extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "ארטיפקטים של היישום"},
        {"DESCRIPTION", "כולל דפים, אובייקטים עסקיים, lookups, שדות גמישים, כללי מדיניות של אבטחת נתונים וכללי מדיניות להרשאות"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
