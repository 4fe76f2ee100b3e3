/*
 * Checks import, backup and restore of a customization set, and the MDS module's pre-module hook.
 * exportThenTarget exports from a source store and then makes a fresh target store current, so
 * each import lands in a store whose prior content is known. Operations started on
 * CSADFMigratorImpl are awaited with waitFor under the key of that operation. The tests that call
 * CSMdsMigrator directly read the record as soon as the call returns.
 */
package oracle.adfinternal.customizationset;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.customizationset.mds.CSMdsMigrator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static oracle.adfinternal.customizationset.CSMTestStore.criteria;
import static oracle.adfinternal.customizationset.CSMTestStore.entries;
import static oracle.adfinternal.customizationset.CSMTestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ImportTest {
    private static final String PAGE = "/oracle/apps/hcm/page/Home.jsff";
    private static final String SITE = "/oracle/apps/hcm/page/mdssys/cust/site/site/Home.jsff.xml";
    private static final String OBJECTS = "/oracle/apps/hcm/model/__extension__/Objects.xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Exports a customization set of a source store to a folder, and makes a target store current. */
    private CSMTestStore exportThenTarget(int id, File folder, Map<String, Object[]> criteria) throws Exception {
        new CSMTestStore(tmp.newFolder()).doc(PAGE, SITE, OBJECTS);
        new CSADFMigratorImpl().exportCustomizationSet(id, folder.getPath(), criteria);
        assertEquals("SUCCESS", waitFor(id, "exportStatus").get("exportStatus"));
        // PAGE and OBJECTS hold old so that their overwrite shows, and SITE is absent so that its
        // arrival shows. Other.xml lies outside the set and must survive.
        return new CSMTestStore(tmp.newFolder()).write(PAGE, "old").write(OBJECTS, "old").doc("/oracle/apps/fin/Other.xml");
    }

    @Test
    public void importWritesTheSetAndTheBusinessObjectsThroughTheirOwnModule() throws Exception {
        File folder = tmp.newFolder("cs");
        CSMTestStore target = exportThenTarget(1, folder, criteria(folder));
        // A map of its own is passed to the import so that the entries the hooks add to it can be
        // read afterwards.
        Map<String, Object[]> criteria = criteria(folder);

        new CSADFMigratorImpl().importCustomizationSet(1, folder.getPath(), criteria);

        assertEquals("SUCCESS", waitFor(1, "importStatus").get("importStatus"));
        assertEquals("<doc name=\"" + SITE + "\"/>", target.read(SITE).trim());
        assertEquals("<doc name=\"" + PAGE + "\"/>", target.read(PAGE).trim());
        assertEquals("<doc name=\"" + OBJECTS + "\"/>", target.read(OBJECTS).trim());
        assertTrue(target.docs().contains("/oracle/apps/fin/Other.xml"));
        // the mds pre-module hook took the business objects out of the MDS archive; their own module imported them
        assertFalse(entries(new File(folder, "ADF/CS_ADF_MDS_1.jar")).contains(OBJECTS.substring(1)));
        assertEquals(Arrays.asList(OBJECTS), Arrays.asList(criteria.get("businesseditor.CustomizationSetMigrationInfo")));
    }

    @Test
    public void restoreAfterBackupAndImportPutsTheStoreBackAndKeepsTheRecord() throws Exception {
        File folder = tmp.newFolder("cs");
        CSMTestStore target = exportThenTarget(2, folder, criteria(folder));
        Map<String, String> before = contents(target);
        CSADFMigratorImpl migrator = new CSADFMigratorImpl();

        migrator.prepareBackupForImport(2, folder.getPath(), criteria(folder));
        assertEquals("BACKUP_DONE", waitFor(2, "importStatus").get("importStatus"));
        assertEquals(new TreeSet<String>(Arrays.asList("CS_ADF_JEDI_BACKUP.jar")),
                     entries(new File(folder, "ADF/CS_ADF_BACKUP.jar")));
        // The backup left importStatus at BACKUP_DONE, which waitFor counts as final. Marking the
        // import submitted first keeps waitFor from returning before the import has run.
        CSMTestStore.submit(2, "Import");
        migrator.importCustomizationSet(2, folder.getPath(), criteria(folder));
        assertEquals("SUCCESS", waitFor(2, "importStatus").get("importStatus"));
        assertTrue(target.docs().contains(SITE));

        migrator.restoreCustomizationSet(2, folder.getPath(), criteria(folder));

        Map<String, String> record = waitFor(2, "restoreStatus");
        assertEquals("SUCCESS", record.get("restoreStatus"));
        // Restore reports under its own key and leaves the import's SUCCESS in the record.
        assertEquals("SUCCESS", record.get("importStatus"));
        assertEquals(before, contents(target));
    }

    private static Map<String, String> contents(CSMTestStore store) throws Exception {
        Map<String, String> docs = new HashMap<String, String>();
        for (String name : store.docs()) {
            // Documents under this prefix are skipped, so only documents outside the customization
            // set folder are compared.
            if (!name.startsWith("/oracle/adf/share/customizationsets/")) {
                docs.put(name, store.read(name));
            }
        }
        return docs;
    }

    @Test
    public void horizontalImportWritesTheSetThroughMDS() throws Exception {
        File folder = tmp.newFolder("cs");
        // The same horizontal criteria, listing only PAGE, serve both the export and the import.
        Map<String, Object[]> criteria = criteria(folder, "horizontal", new HashMap<String, String>(),
                                                  "HORIZONTAL_NAMESPACE_LIST", Arrays.asList(PAGE));
        CSMTestStore target = exportThenTarget(3, folder, criteria);

        new CSADFMigratorImpl().importCustomizationSet(3, folder.getPath(), criteria);

        assertEquals("SUCCESS", waitFor(3, "importStatus").get("importStatus"));
        assertEquals("<doc name=\"" + SITE + "\"/>", target.read(SITE).trim());
        // OBJECTS keeps its old text, because the horizontal import wrote the site customization
        // but not the business objects.
        assertEquals("old", target.read(OBJECTS));
    }

    @Test
    public void importOfAMissingArchiveOrOfAnEntryOutsideTheFolderEndsErrored() throws Exception {
        new CSMTestStore(tmp.newFolder("store"));
        File folder = tmp.newFolder("cs");
        new CSADFMigratorImpl().importCustomizationSet(4, folder.getPath(), criteria(folder));
        Map<String, String> record = waitFor(4, "importStatus");
        assertEquals("ERRORED", record.get("importStatus"));
        assertEquals("Exception Occurred in ADF Import", record.get("importMessage"));

        new File(folder, "ADF").mkdirs();
        // A hand-built archive for id 5 whose only entry name climbs out of the ADF folder.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "ADF/CS_ADF_5.jar")))) {
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write("x".getBytes());
        }
        new CSADFMigratorImpl().importCustomizationSet(5, folder.getPath(), criteria(folder));
        assertEquals("ERRORED", waitFor(5, "importStatus").get("importStatus"));
        // ADF/../escaped.txt would resolve to this file, and it must not exist after the failed
        // import.
        assertFalse(new File(folder, "escaped.txt").exists());
    }

    @Test
    public void mdsPreModuleHookTakesTheBusinessObjectsOutOfTheMDSArchiveOnImportOnly() throws Exception {
        File folder = tmp.newFolder("cs");
        new CSMTestStore(tmp.newFolder("store")).doc(PAGE, OBJECTS);
        new CSMdsMigrator().exportCustomizationSet(6, new File(folder, "ADF").getPath(), criteria(folder));
        File archive = new File(folder, "ADF/CS_ADF_MDS_6.jar");

        // Neither the jedi hook on Import nor the MDS hook on Restore removes the business objects
        // from the MDS archive.
        CSMigratorUtil.checkAndCallPreModule("jedi", "Import", 6, criteria(folder));
        CSMigratorUtil.checkAndCallPreModule("mds", "Restore", 6, criteria(folder));
        assertTrue(entries(archive).contains(OBJECTS.substring(1)));

        CSMigratorUtil.checkAndCallPreModule("mds", "ImportSandbox", 6, criteria(folder));
        // On ImportSandbox the MDS hook rewrites the archive down to the page alone.
        assertEquals(new TreeSet<String>(Arrays.asList(PAGE.substring(1))), entries(archive));
    }

    @Test
    public void mdsRestoreWithoutABackupOrItsRecordsEndsErrored() throws Exception {
        CSMTestStore store = new CSMTestStore(tmp.newFolder("store")).doc(PAGE);
        File folder = tmp.newFolder("cs");

        new CSMdsMigrator().restoreCustomizationSet(7, folder.getPath(), criteria(folder));

        Map<String, String> record = CSMigratorUtil.getCustomizationSetStatus(7, 0);
        assertEquals("ERRORED", record.get("restoreStatus"));
        assertEquals("MDS Restore failed. Check logs for details.", record.get("restoreMessage"));
        assertNull(record.get("mdsFileId"));

        // with a backup, but the customization set records cannot be saved: the store is not put back
        new File(folder, "CSM_Internal_8.jar/in-the-way").mkdirs();
        new File(folder, "CSM_Internal_8.jar.bkup/in-the-way").mkdirs();
        new CSMdsMigrator().prepareBackupForImport(8, folder.getPath(), criteria(folder));
        store.write(PAGE, "changed");
        new CSMdsMigrator().restoreCustomizationSet(8, folder.getPath(), criteria(folder));
        assertEquals("ERRORED", CSMigratorUtil.getCustomizationSetStatus(8, 0).get("restoreStatus"));
        assertEquals("changed", store.read(PAGE));
    }
}
