// Stand-in for ADF's ConfigUtils: whether ADF session options are on (system property csm.adf.sessionOptions, on unless "false"); the store's sessions take nothing from a session options factory.
package oracle.adf.share.config;

import oracle.adf.share.ADFContext;
import oracle.adf.share.mds.SessionOptionsFactory;

public class ConfigUtils {
    public static boolean isADFSOEnabled() {
        return !"false".equalsIgnoreCase(System.getProperty("csm.adf.sessionOptions"));
    }

    public static void setSessionOptionsFactory(ADFContext context, SessionOptionsFactory factory) {
    }
}
