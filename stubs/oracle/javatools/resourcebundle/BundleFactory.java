// Stand-in for JDeveloper's BundleFactory: loads a resource bundle for the default locale.
package oracle.javatools.resourcebundle;

import java.util.ResourceBundle;

public class BundleFactory {
    public static ResourceBundle getBundle(String baseName) {
        return ResourceBundle.getBundle(baseName);
    }
}
