/*
 * Romanian text for DISPLAY_NAME and DESCRIPTION, chosen by the _ro suffix; keys not present fall
 * back to the base bundle.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_ro extends ListResourceBundle {
    
    static final Object[][] contents = {
        {"DISPLAY_NAME", "Artefacte de aplicaţie"},
        {"DESCRIPTION", "Sunt incluse aici pagini, obiecte de activitate, liste de valori, flexfielduri, politici pt. securitatea datelor şi politici de autorizare"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
