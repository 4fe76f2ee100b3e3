// Stand-in for Oracle Metadata Services' PContext: what one session sees of the store, the mainline or a sandbox over it.
package oracle.mds.persistence;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.SortedMap;
import java.util.TreeSet;

import oracle.mds.core.MDSInstance;

/**
 * A sandbox keeps its own documents in the folder docs of its area, and the names of the mainline
 * documents it deletes in the file deleted.txt.
 */
public class PContext {
    private final MDSInstance instance;
    private final String sandboxName;

    public PContext(MDSInstance instance, String sandboxName) {
        this.instance = instance;
        this.sandboxName = sandboxName;
    }

    private File ownFolder() {
        return new File(instance.getArea("sandboxes", sandboxName), "docs");
    }

    private File deletedFile() {
        return new File(instance.getArea("sandboxes", sandboxName), "deleted.txt");
    }

    /** The documents that the sandbox holds itself (on the mainline: all of them). */
    public SortedMap<String, byte[]> getOwnDocuments() {
        return MDSInstance.readDocuments(sandboxName == null ? instance.getRoot() : ownFolder());
    }

    /** The mainline documents that the sandbox deletes. */
    public TreeSet<String> getDeletedDocuments() {
        TreeSet<String> names = new TreeSet<String>();
        byte[] data = sandboxName == null ? null : MDSInstance.read(deletedFile());
        if (data != null && data.length > 0) {
            names.addAll(Arrays.asList(new String(data, StandardCharsets.UTF_8).split("\n")));
        }
        return names;
    }

    private void setDeletedDocuments(TreeSet<String> names) {
        MDSInstance.write(deletedFile(), String.join("\n", names).getBytes(StandardCharsets.UTF_8));
    }

    public SortedMap<String, byte[]> getDocuments() {
        SortedMap<String, byte[]> docs = MDSInstance.readDocuments(instance.getRoot());
        if (sandboxName != null) {
            docs.keySet().removeAll(getDeletedDocuments());
            docs.putAll(getOwnDocuments());
        }
        return docs;
    }

    public byte[] read(String name) {
        if (sandboxName != null) {
            byte[] own = MDSInstance.read(new File(ownFolder(), name));
            if (own != null || getDeletedDocuments().contains(name)) {
                return own;
            }
        }
        return MDSInstance.read(new File(instance.getRoot(), name));
    }

    public void write(String name, byte[] data) {
        if (sandboxName == null) {
            MDSInstance.write(new File(instance.getRoot(), name), data);
            return;
        }
        MDSInstance.write(new File(ownFolder(), name), data);
        TreeSet<String> deleted = getDeletedDocuments();
        if (deleted.remove(name)) {
            setDeletedDocuments(deleted);
        }
    }

    public void delete(String name) {
        if (sandboxName == null) {
            new File(instance.getRoot(), name).delete();
            return;
        }
        new File(ownFolder(), name).delete();
        TreeSet<String> deleted = getDeletedDocuments();
        if (deleted.add(name)) {
            setDeletedDocuments(deleted);
        }
    }
}
