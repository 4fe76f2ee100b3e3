// Stand-in for ADF's ClassUtils: loads a class through the thread's context class loader.
package oracle.adf.share.common;

public class ClassUtils {
    public static Class forName(String className) throws ClassNotFoundException {
        return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
    }
}
