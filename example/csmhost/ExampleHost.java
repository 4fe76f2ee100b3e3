// The example host: it does the CSM framework's part for the ADF module. It reads commands, one per line (its arguments, or standard input), and starts each operation on the module's real classes as the framework would.
package csmhost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adf.share.sandbox.MetadataRevision;
import oracle.adf.share.sandbox.ObjectDiffs;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adf.share.sandbox.UndoableChanges;
import oracle.adfinternal.customizationset.CSADFMigratorImpl;
import oracle.adfinternal.customizationset.CSADFMigratorService;
import oracle.adfinternal.customizationset.mds.sandbox.CSMMdsFeature;
import oracle.adfinternal.customizationset.ui.bean.CSADFMigratorBackingBean;

import org.apache.myfaces.trinidad.context.RequestContext;

/**
 * Commands: export, import, backup, restore: &lt;id&gt; &lt;folder&gt; [key=value ...];
 * wait &lt;id&gt;; status &lt;id&gt;; namespaces [key=value ...] prints the vertical and horizontal MDS
 * namespace lists of the module for the criteria; prepare-sandbox &lt;id&gt; &lt;folder&gt; [key=value ...];
 * sandbox-create &lt;usbId&gt; &lt;description&gt;, sandbox-changes, sandbox-publish, sandbox-undo,
 * sandbox-destroy &lt;usbId&gt;: the unified sandbox framework's part on the module's MDS repository;
 * abort-export, abort-import, validate, bean-import, bean-export, bean-restore &lt;id&gt; &lt;folder&gt;
 * [key=value ...]. A criterion key=value becomes the criteria entry key: [value]; vertical.k=v and
 * horizontal.k=v fill the map that the vertical or horizontal entry holds.
 */
public class ExampleHost {
    /**
     * Statuses that end a wait; BACKUP_DONE ends a backup, whose status is kept under
     * importStatus.
     */
    private static final List<String> FINAL = Arrays.asList("SUCCESS", "ERRORED", "ABORTED", "WARNING", "BACKUP_DONE");

    /** The changes of the last publish of each sandbox, which sandbox-undo undoes. */
    private final Map<String, UndoableChanges> published = new HashMap<String, UndoableChanges>();

    /** The mode of the operation last started for each customization set. */
    private final Map<String, String> modes = new HashMap<String, String>();

    /** Before an abort, the status that the abort is to change: wait waits for another. */
    private final Map<String, String> unchanged = new HashMap<String, String>();

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost();
        if (args.length > 0) {
            for (String line : args) {
                host.execute(line);
            }
        } else {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                host.execute(line);
            }
        }
    }

    void execute(String line) throws Exception {
        // After trim, a blank line splits into one empty word, so the check below skips it, as it
        // skips lines that start with #.
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return;
        }
        System.out.println("> " + line.trim());
        // A new migrator for every command: state between commands lives only in the host's three
        // maps.
        CSADFMigratorImpl migrator = new CSADFMigratorImpl();
        switch (words[0]) {
        case "export":
            // words[1] is the id and words[2] the folder; a command with fewer words throws
            // ArrayIndexOutOfBoundsException.
            migrator.exportCustomizationSet(submit(words, "Export"), words[2], criteria(words));
            break;
        case "import":
            // The map is built once: importMode reads IMPORT_MODE from it, and the same map goes
            // to the import.
            Map<String, Object[]> criteria = criteria(words);
            migrator.importCustomizationSet(submit(words, importMode(criteria)), words[2], criteria);
            break;
        case "backup":
            // A backup is submitted in Import mode, so its status and a later wait use
            // importStatus.
            migrator.prepareBackupForImport(submit(words, "Import"), words[2], criteria(words));
            break;
        case "restore":
            migrator.restoreCustomizationSet(submit(words, "Restore"), words[2], criteria(words));
            break;
        case "abort-export":
            // watch does not submit: the running operation's record stays as it is, and its status
            // line before the abort is noted for wait.
            watch(words[1], "Export");
            migrator.abortExportCustomizationSet(Long.valueOf(words[1]), words[2], criteria(words));
            break;
        case "abort-import":
            watch(words[1], "Import");
            migrator.abortImportCustomizationSet(Long.valueOf(words[1]), words[2], criteria(words));
            break;
        case "validate":
            new CSADFMigratorService().validateCustomizationSet(submit(words, "Validate"), words[2], criteria(words));
            break;
        case "bean-import":
        case "bean-export":
        case "bean-restore":
            runBean(words);
            break;
        case "prepare-sandbox":
            migrator.prepareSandbox(Long.valueOf(words[1]), words[2], criteria(words));
            break;
        case "sandbox-create":
            // The split with limit 3 keeps the whole rest of the line, inner spaces included, as
            // the description; a line without one throws ArrayIndexOutOfBoundsException.
            Sandbox created = SandboxSupport.getInstance().createSandbox(words[1], line.trim().split("\\s+", 3)[2]);
            for (SandboxedRepository repository : SandboxSupport.getInstance().getRepositories(created)) {
                certify(repository.getId(), repository.branch(created, null));
            }
            break;
        case "sandbox-changes":
            for (ObjectDiffs change : new CSMMdsFeature().getChanges(sandbox(words[1]))) {
                System.out.println("  " + change.getObjectName() + " (" + change.getObjectType() + ")");
            }
            break;
        case "sandbox-publish":
            for (SandboxedRepository repository : SandboxSupport.getInstance().getRepositories(sandbox(words[1]))) {
                // Each repository's changes replace the last, so with several repositories
                // sandbox-undo undoes only the last one's.
                UndoableChanges changes = repository.publish(sandbox(words[1]));
                published.put(words[1], changes);
                // Null changes have no commit label; certify prints "no baseline" for them.
                certify(repository.getId(), changes == null ? null : changes.commit());
            }
            break;
        case "sandbox-undo":
            // remove, so a second undo of the same sandbox finds nothing.
            UndoableChanges undone = published.remove(words[1]);
            if (undone == null) {
                System.out.println("  nothing to undo: no publish of " + words[1] + " in this run");
            } else {
                undone.undo(null);
            }
            break;
        case "sandbox-destroy":
            for (SandboxedRepository repository : SandboxSupport.getInstance().getRepositories(sandbox(words[1]))) {
                repository.destroy(sandbox(words[1]));
            }
            break;
        case "wait":
            // modes is filled only by submit and watch in this process, so only sets started or
            // watched in this run can be waited for.
            if (modes.containsKey(words[1])) {
                waitFor(Long.valueOf(words[1]), modes.get(words[1]));
            } else {
                System.out.println("  nothing to wait for: no operation of " + words[1] + " started in this run");
            }
            break;
        case "namespaces":
            // namespaces has no id or folder: criteria start at word 1 and hold no
            // customizationSetLoc entry.
            Map<String, Object[]> listed = criteria(words, 1);
            System.out.println("  vertical: " + migrator.getListOfMDSVerticalNameSpaces(listed));
            System.out.println("  horizontal: " + migrator.getListOfMDSHorizontalNameSpaces(listed));
            break;
        case "status":
            // The TreeMap prints the record's fields in key order.
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(
                     CSMigratorUtil.getCustomizationSetStatus(Long.valueOf(words[1]), 0)).entrySet()) {
                System.out.println("  " + entry.getKey() + " = " + entry.getValue());
            }
            break;
        default:
            System.out.println("  unknown command: " + words[0]);
        }
    }

    private static String importMode(Map<String, Object[]> criteria) {
        // Both are needed: IMPORT_MODE=ImportToSandbox without unifiedSandboxId still gives plain
        // Import.
        boolean toSandbox = criteria.containsKey("unifiedSandboxId")
            && "ImportToSandbox".equals(value(criteria, "IMPORT_MODE"));
        return toSandbox ? "ImportSandbox" : "Import";
    }

    /** Runs a backing bean action in a request whose page flow scope holds the bean's values, as the JSF host does. */
    private void runBean(String[] words) {
        // release runs in finally, also when the bean action throws.
        RequestContext context = PageFlowHost.attach();
        try {
            Map<String, Object> scope = context.getPageFlowScope();
            Map<String, Object[]> criteria = criteria(words);
            CSADFMigratorBackingBean bean = new CSADFMigratorBackingBean();
            scope.put("criteriaMap", criteria);
            String outcome;
            if ("bean-import".equals(words[0])) {
                scope.put("customizationSetId", submit(words, importMode(criteria)));
                scope.put("customizationSetLoc", words[2]);
                outcome = bean.importCustomizationSet();
            } else if ("bean-export".equals(words[0])) {
                scope.put("customizationSetId", submit(words, "Export"));
                scope.put("customizationSetLoc", words[2]);
                outcome = bean.exportCustomizationSet();
            } else {
                scope.put("customizationSetId", submit(words, "Restore"));
                // Restore takes its folder under customizationSetBKLoc, not customizationSetLoc.
                scope.put("customizationSetBKLoc", words[2]);
                outcome = bean.restoreCustomizationSet();
            }
            System.out.println("  outcome: " + outcome);
        } finally {
            PageFlowHost.release(context);
        }
    }

    private static Sandbox sandbox(String id) {
        return SandboxSupport.getInstance().getSandbox(id);
    }

    /** Certifies a repository's new baseline as a metadata revision, as the unified sandbox framework does. */
    private static void certify(String repositoryId, String label) {
        if (label == null) {
            System.out.println("  " + repositoryId + ": no baseline");
        } else {
            System.out.println("  revision " + MetadataRevision.certify(repositoryId, label) + ": " + label);
        }
    }

    /** Watches the mode of a set for the change that an abort makes. */
    private void watch(String id, String mode) {
        modes.put(id, mode);
        // waitFor skips status lines equal to this one, so the status before the abort is not
        // taken for its result.
        unchanged.put(id, statusLine(Long.valueOf(id), mode));
    }

    private static String statusLine(Long id, String mode) {
        // Mode with its first letter in lower case: "Export" gives the record fields exportStatus
        // and exportMessage.
        String key = Character.toLowerCase(mode.charAt(0)) + mode.substring(1);
        Map<String, String> record = CSMigratorUtil.getCustomizationSetStatus(id, 0);
        // For example "exportStatus SUCCESS: Done."; waitFor reads the status word back out of
        // this form.
        return key + "Status " + record.get(key + "Status") + ": " + record.get(key + "Message");
    }

    /** Marks the operation submitted in the customization set's record, as the framework does before it starts one. */
    private Long submit(String[] words, String mode) {
        Long id = Long.valueOf(words[1]);
        modes.put(words[1], mode);
        // A new submission drops a line noted by watch, so a wait after it skips nothing.
        unchanged.remove(words[1]);
        long now = System.currentTimeMillis();
        // Start and end times are given the same instant.
        CSMigratorUtil.updateCustomizationSetStatus(id, "ADF", "SUBMITTED", "Submitted.", "Submitted.", mode, false, now,
                                                    now);
        return id;
    }

    /**
     * The criteria of the words after id and folder; the folder also stands under customizationSetLoc
     * for the module hooks. Before a vertical or horizontal transfer, the module's namespace list of
     * that kind stands under VERTICAL_NAMESPACE_LIST or HORIZONTAL_NAMESPACE_LIST.
     */
    static Map<String, Object[]> criteria(String[] words) {
        Map<String, Object[]> criteria = criteria(words, 3);
        // Put after the parsing, so the folder replaces any customizationSetLoc=... word.
        criteria.put(CSMigratorUtil.LOCATION_KEY, new Object[] { words[2] });
        return criteria;
    }

    /** The criteria of the words from the first on. */
    static Map<String, Object[]> criteria(String[] words, int first) {
        Map<String, Object[]> criteria = new HashMap<String, Object[]>();
        for (int i = first; i < words.length; i++) {
            // A word without '=' makes indexOf -1 and substring throws
            // StringIndexOutOfBoundsException; the value is everything after the first '=', so
            // a=b=c gives key a, value b=c.
            String key = words[i].substring(0, words[i].indexOf('='));
            String value = words[i].substring(words[i].indexOf('=') + 1);
            if (key.startsWith("vertical.") || key.startsWith("horizontal.")) {
                // The entry name is the text before the first dot: vertical.verticalShortName=ind1
                // puts verticalShortName -> ind1 into the map under vertical.
                String entry = key.substring(0, key.indexOf('.'));
                if (!criteria.containsKey(entry)) {
                    criteria.put(entry, new Object[] { new HashMap<String, String>() });
                }
                ((Map<String, String>)criteria.get(entry)[0]).put(key.substring(entry.length() + 1), value);
            } else {
                criteria.put(key, new Object[] { value });
            }
        }
        CSADFMigratorImpl migrator = new CSADFMigratorImpl();
        // The lists are filled only after all words are read, so they see the whole vertical or
        // horizontal map; they replace any word of the same name.
        if (criteria.containsKey("vertical")) {
            criteria.put("VERTICAL_NAMESPACE_LIST", new Object[] { migrator.getListOfMDSVerticalNameSpaces(criteria) });
        }
        if (criteria.containsKey("horizontal")) {
            criteria.put("HORIZONTAL_NAMESPACE_LIST", new Object[] { migrator.getListOfMDSHorizontalNameSpaces(criteria) });
        }
        return criteria;
    }

    private static String value(Map<String, Object[]> criteria, String key) {
        Object[] value = criteria.get(key);
        // A missing key or an empty array gives null; otherwise the first element as text.
        return value == null || value.length == 0 ? null : String.valueOf(value[0]);
    }

    /** Prints the operation's status as it changes, until it is final (or two minutes have passed). */
    private void waitFor(Long id, String mode) throws InterruptedException {
        String key = Character.toLowerCase(mode.charAt(0)) + mode.substring(1);
        // The noted line serves one wait only.
        String before = unchanged.remove(String.valueOf(id));
        String last = null;
        // Polls every 20 ms for at most 120000 ms, two minutes.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            String now = statusLine(id, mode);
            // While the pre-abort line still shows, even a final status is not taken: an operation
            // that had already ended would otherwise return at once.
            if (now.equals(before)) {
                continue;
            }
            // Once the status has moved, the pre-abort line is no longer skipped if it comes back.
            before = null;
            if (!now.equals(last)) {
                System.out.println("  " + now);
                last = now;
            }
            // key.length() + 7 skips the key and "Status ": "exportStatus SUCCESS: Done." gives 6
            // + 7 = 13, and the text from 13 up to ": " is SUCCESS.
            if (FINAL.contains(now.substring(key.length() + 7, now.indexOf(": ")))) {
                return;
            }
        }
        // If only the pre-abort line was seen, last is still null and this prints "still null".
        System.out.println("  still " + last);
    }
}
