/*
 * Tests the MDS side of unified sandboxes: branching the store on a creation label, importing into
 * a sandbox without touching the mainline, and listing, exporting, publishing, undoing and
 * destroying its changes. It also covers exports between two metadata revisions and the thread
 * that prepares a sandbox. setUp exports a set of PAGE and SITE into folder from one store, then
 * creates the store the tests work against, which holds an old PAGE and Other.xml. createSandbox
 * both creates and branches a sandbox; repository expects the MDS repository to be listed first.
 */
package oracle.adfinternal.customizationset;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.adf.share.sandbox.ChangeSet;
import oracle.adf.share.sandbox.MergeConflictsException;
import oracle.adf.share.sandbox.MetadataRevision;
import oracle.adf.share.sandbox.ObjectDiffs;
import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.SandboxedRepository;
import oracle.adf.share.sandbox.UndoableChanges;
import oracle.adfinternal.customizationset.mds.CSMdsConstants;
import oracle.adfinternal.customizationset.mds.sandbox.CSMMdsFeature;
import oracle.mds.core.MDSInstance;
import oracle.mds.naming.Namespace;
import oracle.mds.persistence.PContext;
import oracle.mds.versioning.VersionHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static oracle.adfinternal.customizationset.CSMTestStore.criteria;
import static oracle.adfinternal.customizationset.CSMTestStore.entries;
import static oracle.adfinternal.customizationset.CSMTestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class SandboxTest {
    private static final String PAGE = "/oracle/apps/hcm/page/Home.jsff";
    /**
     * The site-layer customization document of PAGE, kept under mdssys/cust.
     */
    private static final String SITE = "/oracle/apps/hcm/page/mdssys/cust/site/site/Home.jsff.xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File folder;
    /**
     * The store created last, on which imports, sandboxes and labels act.
     */
    private CSMTestStore store;

    /** A customization set of PAGE and SITE in folder, and a store with an old PAGE. */
    @Before
    public void setUp() throws Exception {
        // The first store only feeds the export of set 1; the store created afterwards becomes the
        // one the tests change and inspect.
        folder = tmp.newFolder("cs");
        new CSMTestStore(tmp.newFolder()).doc(PAGE, SITE);
        new CSADFMigratorImpl().exportCustomizationSet(1, folder.getPath(), criteria(folder));
        waitFor(1, "exportStatus");
        store = new CSMTestStore(tmp.newFolder("store")).write(PAGE, "old").doc("/oracle/apps/fin/Other.xml");
    }

    /** Creates a unified sandbox and branches the MDS repository, as the unified sandbox framework does. */
    private static Sandbox createSandbox(String id) {
        Sandbox sandbox = SandboxSupport.getInstance().createSandbox(id, "sandbox " + id);
        // Branching is a separate step after createSandbox; only a branched sandbox gets a
        // creation label and an area in the store.
        repository(sandbox).branch(sandbox, null);
        return sandbox;
    }

    private static SandboxedRepository repository(Sandbox sandbox) {
        List<SandboxedRepository> repositories = SandboxSupport.getInstance().getRepositories(sandbox);
        // Fails at once if the first registered repository is not the MDS one.
        assertEquals(CSMdsConstants.SB_MDS_REPOS_ID, repositories.get(0).getId());
        return repositories.get(0);
    }

    /** Imports the customization set of folder into the sandbox. */
    private Map<String, String> importToSandbox(String sandboxId) throws Exception {
        // Always uses set 1, the one setUp exported; the sandbox is selected by unifiedSandboxId
        // with IMPORT_MODE "ImportToSandbox", and the result lands under importSandboxStatus.
        CSMTestStore.submit(1, "ImportSandbox");
        new CSADFMigratorImpl().importCustomizationSet(1, folder.getPath(),
                                                       criteria(folder, "unifiedSandboxId", sandboxId, "IMPORT_MODE",
                                                                "ImportToSandbox"));
        return waitFor(1, "importSandboxStatus");
    }

    /**
     * Turns each change into "name type" in the change set's iteration order, so tests compare
     * whole lists.
     */
    private static List<String> names(ChangeSet changes) {
        List<String> names = new ArrayList<String>();
        for (ObjectDiffs change : changes) {
            names.add(change.getObjectName() + " " + change.getObjectType());
        }
        return names;
    }

    @Test
    public void sandboxIsCreatedOnItsCreationLabel() throws Exception {
        Sandbox sandbox = SandboxSupport.getInstance().createSandbox("sb1", "first");

        // Branching returns the creation label, prefixed with "Creation_USB_" and the sandbox id.
        String label = repository(sandbox).branch(sandbox, null);

        assertTrue(label.startsWith("Creation_USB_sb1_"));
        // Branching the same sandbox twice fails.
        assertThrows(RuntimeException.class, () -> repository(sandbox).branch(sandbox, null));
        // The creation label covers exactly the store's documents at branch time.
        assertEquals(store.docs(), new TreeSet<String>(VersionHelper.get(MDSInstance.getStore()).getLabelDocuments(label).keySet()));
        // The sandbox's area is "USB_" plus its id, and its sandbox.properties records the unified
        // sandbox name.
        String meta = new String(Files.readAllBytes(new File(MDSInstance.getStore().getArea("sandboxes", "USB_sb1"),
                                                             "sandbox.properties").toPath()));
        assertTrue(meta, meta.contains("custom.UNIFIED_SANDBOX_NAME=sb1"));
    }

    @Test
    public void importToSandboxLeavesTheMainlineAndListsItsChanges() throws Exception {
        Sandbox sandbox = createSandbox("sb2");
        TreeSet<String> mainline = store.docs();

        assertEquals("SUCCESS", importToSandbox("sb2").get("importSandboxStatus"));

        assertEquals("old", store.read(PAGE));
        // The mainline gains only the record of set 1; PAGE keeps its old content.
        mainline.add("/oracle/adf/share/customizationsets/1.xml");
        assertEquals(mainline, store.docs());
        // The expected changes are in name order; PAGE's type is application/octet-stream and
        // SITE's application/xml.
        assertEquals(Arrays.asList(PAGE + " application/octet-stream", SITE + " application/xml"),
                     names(new CSMMdsFeature().getChanges(sandbox)));
    }

    @Test
    public void sandboxExportHoldsJustTheSandboxDocuments() throws Exception {
        createSandbox("sb3");
        importToSandbox("sb3");
        File out = tmp.newFolder("out");

        // A sandbox export takes the sandbox's changed documents, so Other.xml, present in the
        // store, stays out of the archive.
        new CSADFMigratorImpl().exportCustomizationSet(4, out.getPath(),
                                                       criteria(out, "sandboxExport", "true", "sandboxId", "sb3"));

        assertEquals("SUCCESS", waitFor(4, "exportStatus").get("exportStatus"));
        assertEquals(new TreeSet<String>(Arrays.asList(PAGE.substring(1), SITE.substring(1))),
                     entries(new File(out, "ADF/CS_ADF_MDS_4.jar")));
    }

    @Test
    public void publishPutsTheChangesInTheMainlineAndUndoTakesThemOut() throws Exception {
        Sandbox sandbox = createSandbox("sb4");
        importToSandbox("sb4");

        // Publishing merges the sandbox into the mainline and returns the changes so they can be
        // committed or undone.
        UndoableChanges published = repository(sandbox).publish(sandbox);

        assertTrue(store.read(SITE) != null);
        assertFalse("old".equals(store.read(PAGE)));
        List<String> changes = Arrays.asList(PAGE + " application/octet-stream", SITE + " application/xml");
        assertEquals(changes, names(published));
        // Listing twice checks that the published changes can be iterated more than once.
        assertEquals(changes, names(published));
        // Commit returns a label prefixed with "composer_PostMerge_USB_" and the sandbox id.
        assertTrue(published.commit().startsWith("composer_PostMerge_USB_sb4_"));
        // Undo removes SITE and brings PAGE back to "old"; a second undo fails.
        published.undo(null);
        assertNull(store.read(SITE));
        assertEquals("old", store.read(PAGE));
        assertThrows(RuntimeException.class, () -> published.undo(null));
    }

    @Test
    public void destroyRemovesTheSandboxAndItsLabelAndLaterImportsEndErrored() throws Exception {
        Sandbox sandbox = SandboxSupport.getInstance().createSandbox("sb5", "five");
        String label = repository(sandbox).branch(sandbox, null);

        // Destroying removes both the sandbox area and its creation label.
        repository(sandbox).destroy(sandbox);

        assertFalse(MDSInstance.getStore().getArea("sandboxes", "USB_sb5").exists());
        assertFalse(MDSInstance.getStore().getArea("labels", label).exists());
        assertEquals("ERRORED", importToSandbox("sb5").get("importSandboxStatus"));
        // An import to a destroyed sandbox and one to an id never created both end ERRORED rather
        // than throwing.
        assertEquals("ERRORED", importToSandbox("unregistered").get("importSandboxStatus"));
        assertThrows(RuntimeException.class, () -> repository(sandbox).destroy(sandbox));
        assertThrows(RuntimeException.class, () -> repository(sandbox).publish(sandbox));
    }

    @Test
    public void featureCombinesTheRepositoryChangesAndHandsConflictsBack() throws Exception {
        Sandbox sandbox = createSandbox("sb6");
        CSMMdsFeature feature = new CSMMdsFeature();
        assertFalse(feature.getChanges(sandbox).iterator().hasNext());

        // Deletes in the sandbox context USB_sb6, leaving the mainline untouched.
        new PContext(MDSInstance.getStore(), "USB_sb6").delete(PAGE);
        new PContext(MDSInstance.getStore(), "USB_sb6").delete("/oracle/apps/fin/Strings.xlf");
        // a deleted document has no part: its type comes from its name
        assertEquals(Arrays.asList("/oracle/apps/fin/Strings.xlf Resource Bundle", PAGE + " Page Fragment"),
                     names(feature.getChanges(sandbox)));

        // After destroy, getChanges returns an empty set instead of throwing.
        repository(sandbox).destroy(sandbox);
        assertFalse(feature.getChanges(sandbox).iterator().hasNext());
        ChangeSet conflicts = feature.getChanges(sandbox);
        // getConflicts returns the very change set carried by the MergeConflictsException.
        assertSame(conflicts, feature.getConflicts(sandbox, new MergeConflictsException(conflicts)));
    }

    @Test
    public void revisionExportHoldsTheDifferenceAndItsImportDeletes() throws Exception {
        VersionHelper versions = VersionHelper.get(MDSInstance.getStore());
        // Labels over the root namespace bracket the edits below: PAGE becomes "new", SITE is
        // added and Other.xml removed.
        versions.createLabel("before", "", new Namespace[] { Namespace.create("/") });
        String from = MetadataRevision.certify(CSMdsConstants.SB_MDS_REPOS_ID, "before");
        store.write(PAGE, "new").doc(SITE);
        new File(store.root, "oracle/apps/fin/Other.xml").delete();
        versions.createLabel("after", "", new Namespace[] { Namespace.create("/") });
        String to = MetadataRevision.certify(CSMdsConstants.SB_MDS_REPOS_ID, "after");
        File out = tmp.newFolder("out");

        new CSADFMigratorImpl().exportCustomizationSet(7, out.getPath(),
                                                       criteria(out, "FROM_META_REV_ID", from, "TO_META_REV_ID", to));

        assertEquals("SUCCESS", waitFor(7, "exportStatus").get("exportStatus"));
        // containsAll allows other documents besides the changed PAGE and SITE.
        assertTrue(entries(new File(out, "ADF/CS_ADF_MDS_7.jar")).containsAll(Arrays.asList(PAGE.substring(1), SITE.substring(1))));
        String csv = new String(Files.readAllBytes(new File(out, "ADF/CS_ADF_7_ExportList.csv").toPath()));
        // A deleted document has no archive entry; it appears in the export list as a "DELETED:"
        // line.
        assertTrue(csv, csv.contains("DELETED: /oracle/apps/fin/Other.xml"));
        // The target store has Other.xml so the import's deletion can be seen.
        CSMTestStore target = new CSMTestStore(tmp.newFolder("target")).doc("/oracle/apps/fin/Other.xml");
        new CSADFMigratorImpl().importCustomizationSet(7, out.getPath(), criteria(out));
        assertEquals("SUCCESS", waitFor(7, "importStatus").get("importStatus"));
        assertEquals("new", target.read(PAGE));
        assertNull(target.read("/oracle/apps/fin/Other.xml"));
    }

    @Test
    public void prepareSandboxRunsItsThreadInTheSandboxSession() throws Exception {
        createSandbox("sb8");
        TreeSet<String> before = store.docs();
        List<String> severe = new ArrayList<String>();
        // Collects SEVERE messages from the customization set logger while the prepare thread
        // runs.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.SEVERE) {
                    severe.add(record.getMessage());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("oracle.adf.share.customizationset").addHandler(handler);

        new CSADFMigratorImpl().prepareSandbox(8, folder.getPath(),
                                               criteria(folder, "unifiedSandboxId", "sb8", "IMPORT_MODE", "ImportToSandbox"));

        // Waits up to ten seconds for the thread named "CSM_ADF_PrepareSandboxForImport_" plus the
        // id.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("CSM_ADF_PrepareSandboxForImport_8".equals(thread.getName())) {
                thread.join(10000);
            }
        }
        Logger.getLogger("oracle.adf.share.customizationset").removeHandler(handler);
        // Preparing must log no SEVERE messages, leave the mainline as it was and record no
        // sandbox changes.
        assertEquals(Arrays.asList(), severe);
        assertEquals(before, store.docs());
        assertFalse(new CSMMdsFeature().getChanges(SandboxSupport.getInstance().getSandbox("sb8")).iterator().hasNext());
    }
}
