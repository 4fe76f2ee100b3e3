/*
 * Simplified Chinese text for the two keys, matched to locale zh_CN by the class-name suffix.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_zh_CN extends ListResourceBundle {
    static final Object[][] contents = {
        { "DISPLAY_NAME", "应用程序 Artifact" },
        { "DESCRIPTION", "包含页面, 业务对象, 查找, 弹性域, 数据安全策略和授权策略" }
    };

    protected  Object[][] getContents() {
      return contents;
    }
}
