/*
 * Japanese values for DISPLAY_NAME and DESCRIPTION, selected for ja; other keys resolve through
 * the base bundle.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_ja extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "アプリケーション・アーティファクト"},
        {"DESCRIPTION", "ページ、ビジネス・オブジェクト、参照、フレックスフィールド、データ・セキュリティ・ポリシーおよび認可ポリシーが含まれます"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
