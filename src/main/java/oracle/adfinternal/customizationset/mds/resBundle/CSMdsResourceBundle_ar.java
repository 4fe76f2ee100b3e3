/*
 * Arabic rows for the same DISPLAY_NAME and DESCRIPTION keys; ResourceBundle picks this class for
 * the ar locale and falls back to the base bundle.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_ar extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "البيانات الاصطناعية للتطبيق"},
        {"DESCRIPTION", "تشمل الصفحات وكائنات الأعمال وعمليات البحث والحقول المرنة وأنظمة تأمين البيانات وأنظمة الاعتماد"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
