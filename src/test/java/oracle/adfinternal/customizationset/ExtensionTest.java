/*
 * Runs vertical and horizontal exports and a vertical import through CSADFMigratorImpl against one
 * store layout, and checks the namespace lists. setUp sets the resource bundle namespace property
 * before the store exists, and tearDown clears it so that later classes do not see it. vertical()
 * builds criteria as the host does, and most tests compare the entries of the written MDS archive
 * with the documents the filters should keep.
 */
package oracle.adfinternal.customizationset;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import oracle.adf.share.customizationset.util.CSMigratorUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static oracle.adfinternal.customizationset.CSMTestStore.criteria;
import static oracle.adfinternal.customizationset.CSMTestStore.entries;
import static oracle.adfinternal.customizationset.CSMTestStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Vertical and horizontal transfers, and the namespace lists they rest on. */
public class ExtensionTest {
    private static final String RB = "/oracle/apps/resourcebundles";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CSMTestStore store;

    @Before
    public void setUp() throws Exception {
        System.setProperty("csm.resourceBundleNamespaces", RB);
        store = new CSMTestStore(tmp.newFolder("store"));
        // The layout mixes base documents; site, Industry ind1 and user-layer customizations;
        // persdef documents with and without customizations; an ind1 extension document; and a
        // bundle.
        store.doc("/oracle/apps/hcm/page/Home.jsff", "/oracle/apps/hcm/page/mdssys/cust/site/site/Home.jsff.xml",
                  "/oracle/apps/hcm/page/mdssys/cust/Industry/ind1/Home.jsff.xml",
                  "/oracle/apps/hcm/page/mdssys/cust/user/jdoe/Home.jsff.xml", "/oracle/apps/hcm/page/Lone.jsff",
                  "/oracle/apps/hcm/page/mdssys/cust/site/site/Gone.jsff.xml",
                  "/oracle/apps/hcm/page/mdssys/cust/site/site/Listed.jsff.xml", "/persdef/oracle/apps/hcm/Search.xml",
                  "/persdef/oracle/apps/hcm/mdssys/cust/Industry/ind1/Search.xml.xml",
                  "/persdef/oracle/apps/hcm/mdssys/cust/site/site/Search.xml.xml", "/persdef/oracle/apps/hcm/Unused.xml",
                  "/oracle/extension/ind1/model/ExtVO.xml", RB + "/Bundle.xlf");
    }

    @After
    public void tearDown() {
        System.clearProperty("csm.resourceBundleNamespaces");
    }

    /** Criteria as the host fills them for a vertical transfer. */
    private static Map<String, Object[]> vertical(File folder) {
        Map<String, String> vertical = new HashMap<String, String>();
        vertical.put("verticalName", "Industry One");
        vertical.put("verticalShortName", "ind1");
        Map<String, Object[]> criteria = criteria(folder, "vertical", vertical);
        // The list is computed only once the vertical map is in the criteria, because
        // getListOfMDSVerticalNameSpaces reads the short name from them; without it the list is
        // null.
        criteria.put("VERTICAL_NAMESPACE_LIST",
                     new Object[] { new CSADFMigratorImpl().getListOfMDSVerticalNameSpaces(criteria) });
        return criteria;
    }

    @Test
    public void verticalExportHoldsTheIndustryCustomizationsAndTheVerticalBaseDocuments() throws Exception {
        File folder = tmp.newFolder("cs");

        // Kept are the ind1 customizations, the ind1 extension document, and the persdef base that
        // has an ind1 customization. Site and user layers, Lone.jsff and the base Home.jsff stay
        // out.
        new CSADFMigratorImpl().exportCustomizationSet(1, folder.getPath(), vertical(folder));

        assertEquals("SUCCESS", waitFor(1, "exportStatus").get("exportStatus"));
        // Unused.xml and the bundle have no customization: the vertical listener leaves them out
        assertEquals(new TreeSet<String>(Arrays.asList("oracle/apps/hcm/page/mdssys/cust/Industry/ind1/Home.jsff.xml",
                                                       "oracle/extension/ind1/model/ExtVO.xml",
                                                       "persdef/oracle/apps/hcm/Search.xml",
                                                       "persdef/oracle/apps/hcm/mdssys/cust/Industry/ind1/Search.xml.xml")),
                     entries(new File(folder, "ADF/CS_ADF_MDS_1.jar")));
    }

    @Test
    public void verticalExportWithoutANamespaceListHoldsTheIndustryCustomizations() throws Exception {
        File folder = tmp.newFolder("cs");
        Map<String, Object[]> criteria = vertical(folder);
        // Without the list, base and extension documents drop out and only the two Industry ind1
        // customization documents remain.
        criteria.remove("VERTICAL_NAMESPACE_LIST");

        new CSADFMigratorImpl().exportCustomizationSet(4, folder.getPath(), criteria);

        assertEquals("SUCCESS", waitFor(4, "exportStatus").get("exportStatus"));
        assertEquals(new TreeSet<String>(Arrays.asList("oracle/apps/hcm/page/mdssys/cust/Industry/ind1/Home.jsff.xml",
                                                       "persdef/oracle/apps/hcm/mdssys/cust/Industry/ind1/Search.xml.xml")),
                     entries(new File(folder, "ADF/CS_ADF_MDS_4.jar")));
    }

    @Test
    public void horizontalExportKeepsSiteCustomizationsOfExportedOrListedDocuments() throws Exception {
        File folder = tmp.newFolder("cs");
        // An empty map is enough for the horizontal entry. The list names Listed.jsff, which has
        // only a site customization in this store and no base document.
        Map<String, Object[]> criteria = criteria(folder, "horizontal", new HashMap<String, String>());
        List<String> listed = Arrays.asList("/oracle/apps/hcm/page/Home.jsff", "/oracle/apps/hcm/page/Listed.jsff");
        criteria.put("HORIZONTAL_NAMESPACE_LIST", new Object[] { listed });
        // a customization of a document of the same local name in another package, neither exported nor listed
        store.doc("/oracle/apps/fin/page/mdssys/cust/site/site/Home.jsff.xml");

        new CSADFMigratorImpl().exportCustomizationSet(2, folder.getPath(), criteria);

        assertEquals("SUCCESS", waitFor(2, "exportStatus").get("exportStatus"));
        // This horizontal set has no business objects archive, only the MDS archive and the export
        // list.
        assertEquals(new TreeSet<String>(Arrays.asList("CS_ADF_MDS_2.jar", "CS_ADF_2_ExportList.csv")),
                     entries(new File(folder, "ADF/CS_ADF_2.jar")));
        // Gone.jsff and Search.xml are not exported and not listed: their site customizations stay behind
        assertEquals(new TreeSet<String>(Arrays.asList("oracle/apps/hcm/page/Home.jsff",
                                                       "oracle/apps/hcm/page/mdssys/cust/site/site/Home.jsff.xml",
                                                       "oracle/apps/hcm/page/mdssys/cust/site/site/Listed.jsff.xml")),
                     entries(new File(folder, "ADF/CS_ADF_MDS_2.jar")));
    }

    @Test
    public void namespaceListsFollowTheCriteria() throws Exception {
        CSADFMigratorImpl migrator = new CSADFMigratorImpl();
        Map<String, Object[]> criteria = vertical(tmp.getRoot());
        // The six patterns, in this order: the ind1 extension folder and its sessiondef copy,
        // persdef at any depth and at the root, __extension__ folders, and the bundle namespace
        // set in setUp.
        assertEquals(Arrays.asList("/oracle/extension/ind1/**", "/sessiondef/oracle/extension/ind1/**", "/**/persdef/**",
                                   "/persdef/**", "/**/__extension__/**", RB + "/**"),
                     migrator.getListOfMDSVerticalNameSpaces(criteria));
        // the framework's include list asks the registered extension, which is this module
        assertEquals(migrator.getListOfMDSVerticalNameSpaces(criteria), CSMigratorUtil.getIncludeList("Export", criteria));
        assertTrue(CSMigratorUtil.getExcludeList("Export", criteria).isEmpty());

        ((Map<String, String>)criteria.get("vertical")[0]).remove("verticalShortName");
        assertNull(migrator.getListOfMDSVerticalNameSpaces(criteria));
        // These criteria have no horizontal entry, and the horizontal list is then empty rather
        // than null.
        assertTrue(migrator.getListOfMDSHorizontalNameSpaces(criteria).isEmpty());
    }

    @Test
    public void verticalImportLeavesOutPersdefAndBundleDocumentsThatStandInTheTarget() throws Exception {
        File folder = tmp.newFolder("cs");
        // An ind1 customization of Unused.xml brings that persdef base document into the set, so
        // the set holds a persdef document the target lacks.
        store.write("/persdef/oracle/apps/hcm/mdssys/cust/Industry/ind1/Unused.xml.xml", "cust");
        new CSADFMigratorImpl().exportCustomizationSet(3, folder.getPath(), vertical(folder));
        waitFor(3, "exportStatus");
        // The new target store moves the store property to a fresh folder, so the import writes
        // there.
        CSMTestStore target = new CSMTestStore(tmp.newFolder("target"));
        target.write("/persdef/oracle/apps/hcm/Search.xml", "target").doc("/oracle/extension/ind1/model/Other.xml");

        new CSADFMigratorImpl().importCustomizationSet(3, folder.getPath(), vertical(folder));

        assertEquals("SUCCESS", waitFor(3, "importStatus").get("importStatus"));
        // Search.xml keeps the target's text, while Unused.xml and ExtVO.xml, absent from the
        // target, are written.
        assertEquals("target", target.read("/persdef/oracle/apps/hcm/Search.xml"));
        assertTrue(target.read("/persdef/oracle/apps/hcm/Unused.xml") != null);
        assertTrue(target.read("/oracle/extension/ind1/model/ExtVO.xml") != null);
    }
}
