// Stand-in for Oracle Metadata Services' MDSInstance: the metadata store, one folder named by the system property csm.mds.store.
package oracle.mds.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import oracle.mds.persistence.PManager;

/**
 * Document /a/b/c.xml is the file a/b/c.xml of the store folder. Labels, sandboxes and the other
 * records of the store stand in hidden folders (".labels", ".sandboxes", ...), which are not documents.
 * Files are read and written with plain streams, so an interrupted thread still reaches the store.
 */
public class MDSInstance {
    public static final String STORE_PROPERTY = "csm.mds.store";

    private static final Map<String, MDSInstance> INSTANCES = new ConcurrentHashMap<String, MDSInstance>();

    private final File root;

    private MDSInstance(File root) {
        this.root = root;
    }

    /** Opens the store that the setting names. */
    public static MDSInstance getStore() {
        String store = System.getProperty(STORE_PROPERTY);
        if (store == null || store.isEmpty()) {
            throw new IllegalStateException("No metadata store: set the system property " + STORE_PROPERTY);
        }
        return new MDSInstance(new File(store));
    }

    /** Opens the store under a name, until the name is released. */
    public static MDSInstance getInstance(String name) {
        return INSTANCES.computeIfAbsent(name, n -> getStore());
    }

    public static void releaseInstance(String name) {
        INSTANCES.remove(name);
    }

    public PManager getPersistenceManager() {
        return new PManager(this);
    }

    public File getRoot() {
        return root;
    }

    /** The hidden folder of the store that keeps one label, sandbox or other record of a kind. */
    public File getArea(String kind, String name) {
        try {
            return new File(new File(root, "." + kind), URLEncoder.encode(name, "UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The documents under a folder, by absolute name; hidden entries are not documents. */
    public static SortedMap<String, byte[]> readDocuments(File folder) {
        SortedMap<String, byte[]> docs = new TreeMap<String, byte[]>();
        collect(folder, "", docs);
        return docs;
    }

    private static void collect(File dir, String prefix, SortedMap<String, byte[]> docs) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            String name = prefix + "/" + f.getName();
            if (f.isDirectory()) {
                collect(f, name, docs);
            } else {
                docs.put(name, read(f));
            }
        }
    }

    public static byte[] read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes a file whole: readers see the old content or the new one, never a part. */
    public static void write(File file, byte[] data) {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getParentFile(), "." + file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!tmp.renameTo(file)) {
            throw new UncheckedIOException(new IOException("Cannot write " + file));
        }
    }

    public static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }

    /** Makes the documents of the store those given: the others are deleted. */
    public void replaceDocuments(Map<String, byte[]> docs) {
        for (String name : readDocuments(root).keySet()) {
            if (!docs.containsKey(name)) {
                new File(root, name).delete();
            }
        }
        for (Map.Entry<String, byte[]> doc : docs.entrySet()) {
            write(new File(root, doc.getKey()), doc.getValue());
        }
    }
}
