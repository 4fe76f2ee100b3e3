/*
 * Drives the migrator's background operations against temporary stores and reads each outcome from
 * the status record that waitFor returns for a set id and status key. Most tests first export a
 * customization set from a store into a "cs" folder. They then run abort, validate, import, backup
 * or restore on it through CSADFMigratorImpl, CSADFMigratorService, CSADFMigratorUtil's dispatch
 * by class name, or the backing bean. The migrator works on the store created last, so a test that
 * makes a second store turns it into the import or restore target. Each test uses its own set ids.
 */
package oracle.adfinternal.customizationset;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import csmhost.PageFlowHost;

import oracle.adfinternal.customizationset.ui.bean.CSADFMigratorBackingBean;
import oracle.adfinternal.customizationset.util.CSADFMigratorUtil;

import org.apache.myfaces.trinidad.context.RequestContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static oracle.adfinternal.customizationset.CSMTestStore.criteria;
import static oracle.adfinternal.customizationset.CSMTestStore.entries;
import static oracle.adfinternal.customizationset.CSMTestStore.submit;
import static oracle.adfinternal.customizationset.CSMTestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Abort, validate, apps mode (applcore), the backing bean and the resource bundles. */
public class OperationsTest {
    /**
     * PAGE is an ordinary page, APPLCORE lies under fnd/applcore and EXTENSION under
     * fnd/extensions/h1, so in apps mode the three take different archives.
     */
    private static final String PAGE = "/oracle/apps/hcm/page/Home.jsff";
    private static final String APPLCORE = "/oracle/apps/fnd/applcore/setup/Lookups.xml";
    private static final String EXTENSION = "/oracle/apps/fnd/extensions/h1/App.xml";

    /**
     * Each test gets a fresh root, which is why folder names such as "store" and "cs" can repeat
     * across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * System properties are JVM-wide, so the apps mode a test switches on would otherwise leak
     * into every later test.
     */
    @After
    public void tearDown() {
        System.clearProperty("oracle.fusion.appsMode");
    }

    /**
     * 1500 pages give the export and import enough work that an abort can reach them while they
     * are still running; the store is returned but callers only need it to exist.
     */
    private CSMTestStore largeStore() throws Exception {
        CSMTestStore store = new CSMTestStore(tmp.newFolder("store"));
        for (int i = 0; i < 1500; i++) {
            store.doc("/oracle/apps/big/Page" + i + ".jsff");
        }
        return store;
    }

    /**
     * Scans every live thread for an exact name match; returns null when no such thread exists,
     * for instance because it has already finished.
     */
    private static Thread thread(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (name.equals(thread.getName())) {
                return thread;
            }
        }
        return null;
    }

    @Test
    public void abortImportDuringAnImportEndsItAborted() throws Exception {
        largeStore();
        File folder = tmp.newFolder("cs");
        CSADFMigratorImpl migrator = new CSADFMigratorImpl();
        migrator.exportCustomizationSet(1, folder.getPath(), criteria(folder));
        waitFor(1, "exportStatus");

        migrator.importCustomizationSet(1, folder.getPath(), criteria(folder));
        // run() rather than start() executes the abort in the test thread, so it is done before
        // waitFor reads the record; unlike the public calls, it is given the ADF subfolder.
        new CSADFMigratorThread(1, new File(folder, "ADF").getPath(), criteria(folder), "Abort_Import").run();

        // The abort must leave the running import's record ABORTED with the cancel message, not a
        // later SUCCESS.
        Map<String, String> record = waitFor(1, "importStatus");
        assertEquals("ABORTED", record.get("importStatus"));
        assertEquals("ADF migration canceled.", record.get("importMessage"));
    }

    @Test
    public void abortExportFindsTheExportThread() throws Exception {
        largeStore();
        File folder = tmp.newFolder("cs");

        new CSADFMigratorImpl().exportCustomizationSet(2, folder.getPath(), criteria(folder));
        // Taken right after the export call and before the abort, so the thread named
        // CSM_ADF_Export_ plus the id is captured while alive; the not-null check waits until
        // after the record is read.
        Thread export = thread("CSM_ADF_Export_2");
        new CSADFMigratorImpl().abortExportCustomizationSet(2, folder.getPath(), criteria(folder));

        Map<String, String> record = waitFor(2, "exportStatus");
        assertNotNull(export);
        assertEquals("ABORTED", record.get("exportStatus"));
        assertEquals("Successfully aborted....", record.get("exportMessage"));
    }

    @Test
    public void abortOfAnOperationThatIsNotRunningCompletes() throws Exception {
        // The store exists, but nothing runs under id 3, so the abort finds no thread and reports
        // "Abort operation complete." instead of the message seen when a live export was stopped.
        new CSMTestStore(tmp.newFolder("store"));

        new CSADFMigratorImpl().abortExportCustomizationSet(3, tmp.getRoot().getPath(), criteria(tmp.getRoot()));

        Map<String, String> record = waitFor(3, "exportStatus");
        assertEquals("ABORTED", record.get("exportStatus"));
        assertEquals("Abort operation complete.", record.get("exportMessage"));

        // the same through the module's dispatch to a migrator class, for an export and an import
        CSADFMigratorUtil dispatch = new CSADFMigratorUtil();
        // The migrator is named by its class name and loaded from it; the export and import aborts
        // write to separate status keys of the same id 9.
        dispatch.abortExportCustomizationSet(9, tmp.getRoot().getPath(), criteria(tmp.getRoot()),
                                             CSADFMigratorImpl.class.getName());
        assertEquals("ABORTED", waitFor(9, "exportStatus").get("exportStatus"));
        dispatch.abortImportCustomizationSet(9, tmp.getRoot().getPath(), criteria(tmp.getRoot()),
                                             CSADFMigratorImpl.class.getName());
        assertEquals("Abort operation complete.", waitFor(9, "importStatus").get("importMessage"));
    }

    @Test
    public void dispatchToAMigratorClassThatCannotBeLoadedFails() {
        // A class name that cannot be loaded surfaces as a RuntimeException from the static export
        // dispatch.
        assertThrows(RuntimeException.class,
                     () -> CSADFMigratorUtil.exportCustomizationSet(10, tmp.getRoot().getPath(), criteria(tmp.getRoot()),
                                                                    "oracle.apps.NoSuchMigrator"));
    }

    @Test
    public void validateWarnsOutsideAppsModeAndRunsTheApplcoreChecksInIt() throws Exception {
        // Two documents, so the apps-mode validation below reports "2 documents validated.".
        new CSMTestStore(tmp.newFolder("store")).doc(PAGE, APPLCORE);
        File folder = tmp.newFolder("cs");
        new CSADFMigratorImpl().exportCustomizationSet(4, folder.getPath(), criteria(folder));
        waitFor(4, "exportStatus");

        // Outside apps mode the applcore checks do not run and validation ends in WARNING, not
        // SUCCESS.
        new CSADFMigratorService().validateCustomizationSet(4, folder.getPath(), criteria(folder));
        assertEquals("WARNING", waitFor(4, "validateStatus").get("validateStatus"));

        System.setProperty("oracle.fusion.appsMode", "true");
        submit(4, "Validate");
        new CSADFMigratorService().validateCustomizationSet(4, folder.getPath(), criteria(folder));
        Map<String, String> record = waitFor(4, "validateStatus");
        assertEquals("SUCCESS", record.get("validateStatus"));
        assertEquals("2 documents validated.", record.get("validateDetail"));

        // Builds set 5 by hand: an outer CS_ADF_5.jar whose nested CS_ADF_APPLCORE_5.jar holds
        // PAGE, an ordinary page in the archive meant for applcore configurations. inner.finish()
        // completes the nested zip without closing the outer stream, which the try block closes.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "ADF/CS_ADF_5.jar")))) {
            zip.putNextEntry(new ZipEntry("CS_ADF_APPLCORE_5.jar"));
            ZipOutputStream inner = new ZipOutputStream(zip);
            inner.putNextEntry(new ZipEntry(PAGE.substring(1)));
            inner.finish();
        }
        new CSADFMigratorService().validateCustomizationSet(5, folder.getPath(), criteria(folder));
        record = waitFor(5, "validateStatus");
        assertEquals("ERRORED", record.get("validateStatus"));
        // The detail is passed as the assertion message so that a failure prints it.
        assertTrue(record.get("validateDetail"), record.get("validateDetail").contains(PAGE + ", not an applcore configuration"));
    }

    @Test
    public void appsModeMovesTheApplcoreAndExtensionConfigurationsThroughTheirArchives() throws Exception {
        // In apps mode the export splits the store into MDS, applcore, extension and JEDI archives
        // inside CS_ADF_6.jar, plus two export lists.
        System.setProperty("oracle.fusion.appsMode", "true");
        new CSMTestStore(tmp.newFolder()).doc(PAGE, APPLCORE, EXTENSION);
        File folder = tmp.newFolder("cs");
        CSADFMigratorImpl migrator = new CSADFMigratorImpl();
        migrator.exportCustomizationSet(6, folder.getPath(), criteria(folder));
        assertEquals("SUCCESS", waitFor(6, "exportStatus").get("exportStatus"));
        // TreeSets make the comparison independent of the order File.list returns.
        assertEquals(new TreeSet<String>(Arrays.asList("CS_ADF_6.jar", "CS_ADF_6_ExportList.csv", "CS_ADF_APPLCORE_6.jar",
                                                       "CS_ADF_EXT_6.jar", "CS_ADF_JEDI_6.jar", "CS_ADF_MDS_6.jar",
                                                       "CS_ADF_MDS_6_ExportList.csv")),
                     new TreeSet<String>(Arrays.asList(new File(folder, "ADF").list())));
        // The MDS archive holds only PAGE; APPLCORE and EXTENSION travel in their own archives.
        assertEquals(new TreeSet<String>(Arrays.asList(PAGE.substring(1))), entries(new File(folder, "ADF/CS_ADF_MDS_6.jar")));

        // The new store becomes the import target, with both configurations set to "old" so that
        // the import and the restore can each be seen.
        CSMTestStore target = new CSMTestStore(tmp.newFolder()).write(APPLCORE, "old").write(EXTENSION, "old");
        migrator.prepareBackupForImport(6, folder.getPath(), criteria(folder));
        waitFor(6, "importStatus");
        // The backup jar holds exactly the extension and JEDI backups.
        assertEquals(new TreeSet<String>(Arrays.asList("CS_ADF_EXT_BACKUP.jar", "CS_ADF_JEDI_BACKUP.jar")),
                     entries(new File(folder, "ADF/CS_ADF_BACKUP.jar")));
        submit(6, "Import");
        migrator.importCustomizationSet(6, folder.getPath(), criteria(folder));
        assertEquals("SUCCESS", waitFor(6, "importStatus").get("importStatus"));
        // The import replaced "old" with the exported content; trim drops surrounding whitespace
        // before the compare.
        assertEquals("<doc name=\"" + APPLCORE + "\"/>", target.read(APPLCORE).trim());
        assertEquals("<doc name=\"" + EXTENSION + "\"/>", target.read(EXTENSION).trim());

        // Removing APPLCORE first shows that the restore writes it back, not just that it was left
        // alone.
        new File(target.root, APPLCORE).delete();
        migrator.restoreCustomizationSet(6, folder.getPath(), criteria(folder));
        assertEquals("SUCCESS", waitFor(6, "restoreStatus").get("restoreStatus"));
        assertEquals("old", target.read(APPLCORE));
        assertEquals("old", target.read(EXTENSION));
    }

    @Test
    public void horizontalBackupAndRestoreInAppsModeGoThroughTheExtensionArchive() throws Exception {
        System.setProperty("oracle.fusion.appsMode", "true");
        CSMTestStore store = new CSMTestStore(tmp.newFolder()).write(EXTENSION, "old").doc(PAGE);
        File folder = tmp.newFolder("cs");
        // The horizontal short name "h1" matches the h1 segment in EXTENSION's path and in
        // New.jsff's path below.
        Map<String, Object[]> criteria = criteria(folder, "horizontal", Collections.singletonMap("horizontalShortName", "h1"));
        CSADFMigratorImpl migrator = new CSADFMigratorImpl();

        migrator.prepareBackupForImport(7, folder.getPath(), criteria);
        assertEquals("BACKUP_DONE", waitFor(7, "importStatus").get("importStatus"));
        // Changes made after the backup: EXTENSION edited and a new h1 page added, both of which
        // the restore must undo.
        store.write(EXTENSION, "changed").doc("/oracle/apps/h1/New.jsff");
        migrator.restoreCustomizationSet(7, folder.getPath(), criteria);

        assertEquals("SUCCESS", waitFor(7, "restoreStatus").get("restoreStatus"));
        assertEquals("old", store.read(EXTENSION));
        assertFalse(store.docs().contains("/oracle/apps/h1/New.jsff"));
    }

    @Test
    public void beanActionsRunTheirOperationWithThePageFlowValues() throws Exception {
        CSMTestStore store = new CSMTestStore(tmp.newFolder("store")).doc(PAGE);
        File folder = tmp.newFolder("cs");
        CSADFMigratorBackingBean bean = new CSADFMigratorBackingBean();
        // The bean reads its inputs from the page flow scope of the attached request context,
        // which must be released whatever the outcome.
        RequestContext context = PageFlowHost.attach();
        try {
            Map<String, Object> scope = context.getPageFlowScope();
            // The id is a Long, and waitFor is called with 8L to match it.
            scope.put("customizationSetId", 8L);
            scope.put("customizationSetLoc", folder.getPath());
            scope.put("criteriaMap", criteria(folder));
            assertEquals("success", bean.exportCustomizationSet());
            assertEquals("SUCCESS", waitFor(8L, "exportStatus").get("exportStatus"));

            // Deleting the page lets the following import show that it wrote it back.
            new File(store.root, PAGE.substring(1)).delete();
            assertEquals("success", bean.importCustomizationSet());
            assertEquals("SUCCESS", waitFor(8L, "importStatus").get("importStatus"));
            assertTrue(store.docs().contains(PAGE));

            // The backup location is an empty folder, so the restore fails and its detail names
            // that path.
            scope.put("customizationSetBKLoc", tmp.newFolder("nobackup").getPath());
            // The action still returns "success"; the failure shows only in the status record.
            assertEquals("success", bean.restoreCustomizationSet());
            Map<String, String> record = waitFor(8L, "restoreStatus");
            assertEquals("ERRORED", record.get("restoreStatus"));
            assertTrue(record.get("restoreDetail"), record.get("restoreDetail").contains("nobackup"));

            // With no id in scope, the restore's record is kept under a null id and ends ERRORED.
            scope.clear();
            assertEquals("success", bean.restoreCustomizationSet());
            assertEquals("ERRORED", waitFor(null, "restoreStatus").get("restoreStatus"));
        } finally {
            PageFlowHost.release(context);
        }
    }

    @Test
    public void bundlesAnswerInTheirLanguages() {
        String mds = "oracle.adfinternal.customizationset.mds.resBundle.CSMdsResourceBundle";
        // The German bundle must resolve for Locale.GERMAN, not fall back to English.
        assertEquals("Application artifacts", ResourceBundle.getBundle(mds, Locale.ENGLISH).getString("DISPLAY_NAME"));
        assertEquals("Anwendungsartefakte", ResourceBundle.getBundle(mds, Locale.GERMAN).getString("DISPLAY_NAME"));
        assertEquals(ResourceBundle.getBundle(mds, Locale.ENGLISH).getString("DESCRIPTION"),
                     CSADFMigratorUtil.getBundleString("DESCRIPTION"));
    }
}
