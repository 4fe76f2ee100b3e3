// Stand-in for Oracle Metadata Services' VersionHelper: labels, each a snapshot of the store's documents kept in its hidden folder .labels.
package oracle.mds.versioning;

import java.io.File;
import java.util.Map;
import java.util.SortedMap;

import oracle.mds.core.MDSInstance;
import oracle.mds.exception.InvalidNamespaceException;
import oracle.mds.naming.Namespace;
import oracle.mds.persistence.MDSIOException;

public class VersionHelper {
    private final MDSInstance store;

    private VersionHelper(MDSInstance store) {
        this.store = store;
    }

    public static VersionHelper get(MDSInstance store) {
        return new VersionHelper(store);
    }

    /** Keeps the documents of the namespaces as they are now under the label's name. */
    public void createLabel(String name, String description, Namespace[] namespaces)
        throws LabelExistsException, VersioningNotSupportedException, InvalidNamespaceException, MDSIOException {
        File label = store.getArea("labels", name);
        if (label.exists()) {
            throw new LabelExistsException("Label exists: " + name);
        }
        for (Namespace ns : namespaces) {
            if (ns == null) {
                throw new InvalidNamespaceException("No namespace for label " + name);
            }
        }
        label.mkdirs();
        for (Map.Entry<String, byte[]> doc : MDSInstance.readDocuments(store.getRoot()).entrySet()) {
            for (Namespace ns : namespaces) {
                if (ns.contains(doc.getKey())) {
                    MDSInstance.write(new File(label, doc.getKey()), doc.getValue());
                    break;
                }
            }
        }
    }

    public void deleteLabel(String name, Namespace namespace) throws InvalidNamespaceException, MDSIOException {
        MDSInstance.delete(store.getArea("labels", name));
    }

    /** The documents that the label keeps. */
    public SortedMap<String, byte[]> getLabelDocuments(String name) throws LabelNotFoundException {
        File label = store.getArea("labels", name);
        if (!label.isDirectory()) {
            throw new LabelNotFoundException("No label " + name);
        }
        return MDSInstance.readDocuments(label);
    }

    /** Puts the store's documents back to those the label keeps. */
    public void promoteLabel(String name) throws LabelNotFoundException {
        store.replaceDocuments(getLabelDocuments(name));
    }
}
