// Stand-in for applcore's ApplSessionUtil: the session's profile options, from the system properties csm.profile.<option>.
package oracle.apps.fnd.applcore.common;

public class ApplSessionUtil {
    public static Object getProfileValue(String profileOption) {
        return System.getProperty("csm.profile." + profileOption);
    }
}
