/*
 * Finnish values for the two keys; ListResourceBundle builds its lookup from the array getContents
 * returns, here the static contents.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_fi extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Sovellusartefaktit"},
        {"DESCRIPTION", "Sisältää sivut, liiketoimintaobjektit, valinnat, koodikentät, tietojen suojauskäytännöt ja valtuutuskäytännöt"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
