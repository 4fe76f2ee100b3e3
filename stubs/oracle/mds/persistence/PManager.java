// Stand-in for Oracle Metadata Services' PManager: finds documents of the store as a session sees them.
package oracle.mds.persistence;

import java.util.Collections;
import java.util.List;

import oracle.mds.core.MDSInstance;
import oracle.mds.naming.DocumentName;
import oracle.mds.naming.InvalidReferenceTypeException;
import oracle.mds.naming.Namespace;
import oracle.mds.naming.NamespaceRestriction;
import oracle.mds.naming.PackageName;

public class PManager {
    private final MDSInstance instance;

    public PManager(MDSInstance instance) {
        this.instance = instance;
    }

    /** The document as the context sees it, or null where there is none. */
    public PDocument getDocument(PContext context, DocumentName name) {
        return context.read(name.getAbsoluteName()) == null ? null : new PDocument(name);
    }

    public NamespaceMappingHelper getNamespaceMappingHelper() {
        return new NamespaceMappingHelper();
    }

    /** The store holds every package in one folder: each package maps to the store namespace of the same path. */
    public class NamespaceMappingHelper {
        public List<Namespace> getAllMatchingStoreNamespaces(PackageName packageName, NamespaceRestriction restriction)
            throws InvalidReferenceTypeException {
            if (!instance.getRoot().isDirectory()) {
                throw new InvalidReferenceTypeException("No store at " + instance.getRoot() + " for " + packageName);
            }
            return Collections.singletonList(Namespace.create(packageName.toString()));
        }
    }
}
