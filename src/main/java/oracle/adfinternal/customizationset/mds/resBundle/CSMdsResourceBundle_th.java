/*
 * Thai text for the keys DISPLAY_NAME and DESCRIPTION, selected through the _th suffix on the
 * class name.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_th extends ListResourceBundle {
    static final Object[][] contents = {
        { "DISPLAY_NAME", "\u0e2d\u0e32\u0e23\u0e4c\u0e15\u0e34\u0e41\u0e1f\u0e04\u0e15\u0e4c\u0e02\u0e2d\u0e07\u0e41\u0e2d\u0e1b\u0e1e\u0e25\u0e34\u0e40\u0e04\u0e0a\u0e31\u0e19" },
        { "DESCRIPTION", "รวมเพจ ออบเจกต์ทางธุรกิจ การค้นหา เฟล็กซ์ฟิลด์ ข้อกำหนดการรักษาความปลอดภัยของข้อมูล และข้อกำหนดการให้สิทธิ์" }
    };

    protected  Object[][] getContents() {
      return contents;
    }
}
