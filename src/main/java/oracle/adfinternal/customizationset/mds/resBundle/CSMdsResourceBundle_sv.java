/*
 * Swedish text for the same two keys, picked by getBundle for the Swedish locale through the _sv
 * suffix.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_sv extends ListResourceBundle {
    static final Object[][] contents = {
        { "DISPLAY_NAME", "Applikationsartefakter" },
        { "DESCRIPTION", "Inkluderar sidor, affärsobjekt, uppslagningar, flexfält, datasäkerhetspolicyer och behörighetspolicyer" }
    };

    /**
     * Returns the shared static array itself instead of building a new one on each call.
     */
    protected  Object[][] getContents() {
      return contents;
    }
}
