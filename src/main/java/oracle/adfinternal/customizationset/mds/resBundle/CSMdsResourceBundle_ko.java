/*
 * Korean text for both keys, chosen by the _ko suffix, falling back to the base bundle for any
 * other key.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_ko extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "애플리케이션 아티팩트"},
        {"DESCRIPTION", "페이지, 비즈니스 객체, 조회, 가변 필드, 데이터 보안 정책 및 권한 부여 정책이 포함됩니다."},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
