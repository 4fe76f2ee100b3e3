/*
 * Greek text for DISPLAY_NAME and DESCRIPTION; the two rows keep the same keys as the base bundle,
 * so lookups by those names resolve here for el.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_el extends ListResourceBundle {
    
    static final Object[][] contents = {
            {"DISPLAY_NAME", "Artifact εφαρμογής"},
            {"DESCRIPTION", "Συμπεριλαμβάνει σελίδες, επιχειρησιακά αντικείμενα, συναρτήσεις αναζήτησης, σπονδυλωτά πεδία, πολιτικές ασφάλειας δεδομένων και πολιτικές εξουσιοδότησης"},

    };
    
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
