/*
 * Tests export of a customization set three ways: the whole-module export of CSADFMigratorImpl,
 * the MDS-only export of CSMdsMigrator, and an LCM export with the include listener. setUp gives
 * each test a fresh store, and the test writes documents into it. It then exports with criteria
 * holding only the folder and, for module exports, uses waitFor to block until exportStatus is
 * final before listing the archives under the folder's ADF subfolder. Each test has its own set
 * id, because the status record, the archive names and the threads waitFor joins are all keyed by
 * it.
 */
package oracle.adfinternal.customizationset;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.adfinternal.customizationset.mds.CSMdsMigrator;
import oracle.adfinternal.customizationset.mds.util.CSMdsIncludeTransferListener;
import oracle.mds.lcm.api.ExportParameters;
import oracle.mds.lcm.api.LCMManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static oracle.adfinternal.customizationset.CSMTestStore.criteria;
import static oracle.adfinternal.customizationset.CSMTestStore.entries;
import static oracle.adfinternal.customizationset.CSMTestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CSMTestStore store;

    @Before
    public void setUp() throws Exception {
        // Creating the CSMTestStore points the store system property at this new folder, so no
        // test sees another test's documents.
        store = new CSMTestStore(tmp.newFolder("store"));
    }

    @Test
    public void exportWritesTheSelectedDocumentsAndTheBusinessObjectsWithTheirList() throws Exception {
        // One document of each kind the export tells apart: a base page, its site-layer and
        // user-layer customizations, a flex document and a business objects document under
        // __extension__.
        store.doc("/oracle/apps/hcm/page/Home.jsff", "/oracle/apps/hcm/page/mdssys/cust/site/site/Home.jsff.xml",
                  "/oracle/apps/hcm/page/mdssys/cust/user/jdoe/Home.jsff.xml", "/oracle/apps/hcm/flex/Flex.xml",
                  "/oracle/apps/hcm/model/__extension__/Objects.xml");
        File folder = tmp.newFolder("cs");

        new CSADFMigratorImpl().exportCustomizationSet(1, folder.getPath(), criteria(folder));

        assertEquals("SUCCESS", waitFor(1, "exportStatus").get("exportStatus"));
        File adf = new File(folder, "ADF");
        // The outer archive and each inner archive carry the set id 1 in their names.
        assertEquals(new TreeSet<String>(Arrays.asList("CS_ADF_JEDI_1.jar", "CS_ADF_MDS_1.jar", "CS_ADF_1_ExportList.csv")),
                     entries(new File(adf, "CS_ADF_1.jar")));
        // the flex namespace (a % pattern of EXCLUDE_DOC_LIST), the user layer and the record are left out
        assertEquals(new TreeSet<String>(Arrays.asList("oracle/apps/hcm/model/__extension__/Objects.xml",
                                                       "oracle/apps/hcm/page/Home.jsff",
                                                       "oracle/apps/hcm/page/mdssys/cust/site/site/Home.jsff.xml")),
                     entries(new File(adf, "CS_ADF_MDS_1.jar")));
        // Objects.xml goes into both inner archives, and the business objects archive carries its
        // own CSV list.
        assertEquals(new TreeSet<String>(Arrays.asList("oracle/apps/hcm/model/__extension__/Objects.xml", "CS_ADF_JEDI_1.csv")),
                     entries(new File(adf, "CS_ADF_JEDI_1.jar")));
        String csv = new String(Files.readAllBytes(new File(adf, "CS_ADF_1_ExportList.csv").toPath()));
        assertTrue(csv, csv.contains(",,ADF,MDS,,/oracle/apps/hcm/page/Home.jsff,"));
        assertTrue(csv, csv.contains(",,ADF,Business Objects,,/oracle/apps/hcm/model/__extension__/Objects.xml,"));
        assertTrue(csv, !csv.contains("Flex.xml") && !csv.contains("jdoe"));
    }

    @Test
    public void includeListenerAddsTheDocumentsOfItsListThatTheExcludesLeftOut() throws Exception {
        store.doc("/oracle/apps/hcm/page/Home.jsff", "/oracle/apps/hcm/flex/Flex.xml", "/oracle/apps/fin/flex/Fin.xml");
        File archive = new File(tmp.getRoot(), "out.jar");

        LCMManager.getInstance().exportMetadata(
            new ExportParameters.Builder(archive.getPath()).withDocs(new String[] { "/**" })
                .withExcludeDocs(new String[] { "/oracle/apps/%/flex/%" })
                .withTransferListener(new CSMdsIncludeTransferListener(Arrays.asList("/oracle/apps/hcm/**"))).build());

        assertEquals(new TreeSet<String>(Arrays.asList("oracle/apps/hcm/flex/Flex.xml", "oracle/apps/hcm/page/Home.jsff")),
                     entries(archive));
    }

    @Test
    public void exportAndBackupWhoseOuterArchiveCannotBeWrittenEndErrored() throws Exception {
        store.doc("/oracle/apps/hcm/page/Home.jsff");
        File folder = tmp.newFolder("cs");
        // A folder at the path of each outer archive keeps it from being written as a file. Both
        // calls use id 3; the backup reports under importStatus, separate from the export's
        // exportStatus.
        new File(folder, "ADF/CS_ADF_3.jar/in-the-way").mkdirs();
        new File(folder, "ADF/CS_ADF_BACKUP.jar/in-the-way").mkdirs();

        new CSADFMigratorImpl().exportCustomizationSet(3, folder.getPath(), criteria(folder));
        assertEquals("ERRORED", waitFor(3, "exportStatus").get("exportStatus"));

        new CSADFMigratorImpl().prepareBackupForImport(3, folder.getPath(), criteria(folder));
        assertEquals("ERRORED", waitFor(3, "importStatus").get("importStatus"));
    }

    @Test
    public void exportOfAStoreWithNothingToExportSaysSo() throws Exception {
        // The store holds only a user-layer customization, which export leaves out. The record is
        // read as soon as the call returns, without waitFor.
        store.doc("/oracle/apps/hcm/page/mdssys/cust/user/jdoe/Home.jsff.xml");
        File folder = tmp.newFolder("cs");

        new CSMdsMigrator().exportCustomizationSet(2, folder.getPath(), criteria(folder));

        assertEquals("No data to transfer from source to compressed file for MDS export.",
                     CSMigratorUtil.getCustomizationSetStatus(2, 0).get("exportMessage"));
    }
}
