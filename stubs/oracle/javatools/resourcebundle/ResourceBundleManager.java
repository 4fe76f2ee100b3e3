// Stand-in for JDeveloper's ResourceBundleManager: the namespace prefixes of the application's resource bundles in MDS, from the system property csm.resourceBundleNamespaces (comma-separated).
package oracle.javatools.resourcebundle;

import java.util.ArrayList;
import java.util.List;

public class ResourceBundleManager {
    public static ResourceBundleManager getResourceBundleManager() {
        return new ResourceBundleManager();
    }

    public List<String> getResourceBundleNameSpace() {
        List<String> namespaces = new ArrayList<String>();
        for (String ns : System.getProperty("csm.resourceBundleNamespaces", "").split(",")) {
            if (!ns.trim().isEmpty()) {
                namespaces.add(ns.trim());
            }
        }
        return namespaces;
    }
}
