package oracle.adfinternal.customizationset;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.mds.core.MDSInstance;

/** A metadata store in a temporary folder, as the stand-ins read it, and what the tests ask of it. */
public class CSMTestStore {
    /**
     * Statuses that end waitFor, BACKUP_DONE included for backups.
     */
    private static final List<String> FINAL = Arrays.asList("SUCCESS", "ERRORED", "ABORTED", "WARNING", "BACKUP_DONE");

    public final File root;

    public CSMTestStore(File root) {
        this.root = root;
        // Every new store sets the property, so the one built last is the store the migrators use.
        System.setProperty(MDSInstance.STORE_PROPERTY, root.getAbsolutePath());
    }

    public CSMTestStore doc(String... names) throws IOException {
        for (String name : names) {
            // Content names the document, so a test can tell which store a copied document came
            // from.
            write(name, "<doc name=\"" + name + "\"/>");
        }
        return this;
    }

    public CSMTestStore write(String name, String content) throws IOException {
        File file = new File(root, name);
        // Names start with "/", but File(root, name) still resolves under root; parent folders are
        // made first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public String read(String name) throws IOException {
        File file = new File(root, name);
        // null for a document that is not there.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** The store's documents, by name. */
    public TreeSet<String> docs() {
        return new TreeSet<String>(MDSInstance.readDocuments(root).keySet());
    }

    /** Criteria as the host fills them: the folder under customizationSetLoc, then key, value pairs. */
    public static Map<String, Object[]> criteria(File folder, Object... keyValues) {
        Map<String, Object[]> criteria = new HashMap<String, Object[]>();
        criteria.put(CSMigratorUtil.LOCATION_KEY, new Object[] { folder.getPath() });
        // Values come in pairs; an odd count throws ArrayIndexOutOfBoundsException, and a
        // LOCATION_KEY pair replaces the folder.
        for (int i = 0; i < keyValues.length; i += 2) {
            criteria.put((String)keyValues[i], new Object[] { keyValues[i + 1] });
        }
        return criteria;
    }

    /** Marks an operation submitted, as the framework does before it starts one. */
    public static void submit(Number id, String mode) {
        CSMigratorUtil.updateCustomizationSetStatus(id, "ADF", "SUBMITTED", "Submitted.", "Submitted.", mode, false, 0, 0);
    }

    /**
     * Waits until the record's status under the key is final, and returns the record; then lets the
     * set's named migration threads end, so that none writes to the store of a later test.
     */
    public static Map<String, String> waitFor(Number id, String statusKey) throws InterruptedException {
        // Polls every 10 ms for at most 30 s, then fails with the whole record.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            Map<String, String> record = CSMigratorUtil.getCustomizationSetStatus(id, 0);
            if (FINAL.contains(record.get(statusKey))) {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    // Threads named CSM_ADF_..._<id> belong to this set; each is joined for up to
                    // 30 s.
                    if (thread.getName().startsWith("CSM_ADF_") && thread.getName().endsWith("_" + id)) {
                        thread.join(30000);
                    }
                }
                return record;
            }
        }
        throw new AssertionError("No final " + statusKey + ": " + CSMigratorUtil.getCustomizationSetStatus(id, 0));
    }

    public static TreeSet<String> entries(File jar) throws IOException {
        try (ZipFile zip = new ZipFile(jar)) {
            TreeSet<String> names = new TreeSet<String>();
            // A TreeSet, so archives compare by name regardless of entry order.
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
            return names;
        }
    }
}
