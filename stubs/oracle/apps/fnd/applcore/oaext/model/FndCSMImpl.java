// Stand-in for applcore's FndCSMImpl: migrates the applcore configurations, the documents under /oracle/apps/fnd/applcore/ of the store, through CS_ADF_APPLCORE_<id>.jar, and validates a customization set.
package oracle.apps.fnd.applcore.oaext.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.apps.fnd.applcore.common.ApplcoreDocumentsMigrator;
import oracle.apps.fnd.applcore.extensions.migration.FndExtensionApplicationMigrator;
import oracle.mds.lcm.api.LCMManager;
import oracle.mds.transfer.TransferUnitList;

public class FndCSMImpl extends ApplcoreDocumentsMigrator {
    public static final String NAMESPACE = "/oracle/apps/fnd/applcore/**";

    /** The global menu, whose vertical customizations go with the ADF module's vertical transfers. */
    private static final String GLOBAL_MENU = "/oracle/apps/menu/**";

    public FndCSMImpl() {
        super("APPLCORE", "Applcore");
    }

    protected List<String> getDocumentPatterns(Map<String, Object[]> criteriaMap) {
        return Collections.singletonList(NAMESPACE);
    }

    /** The namespaces that applcore migrates itself, which the MDS export leaves out. */
    public List<String> getApplcoreExcludeDocListForExport(Map<String, Object[]> criteriaMap) {
        return Arrays.asList(NAMESPACE, FndExtensionApplicationMigrator.NAMESPACE + "**");
    }

    public List<String> getListOfMDSVerticalNameSpaces(Map<String, Object[]> criteriaMap) {
        String shortName = extensionValue(criteriaMap, "vertical", "verticalShortName");
        return shortName == null ? Collections.<String>emptyList() : Collections.singletonList(GLOBAL_MENU);
    }

    /** The module asks FndExtensionApplicationMigrator for horizontal namespaces, never this class. */
    public List<String> getListOfMDSHorizontalNameSpaces(Map<String, Object[]> criteriaMap) {
        throw new UnsupportedOperationException("applcore's horizontal namespaces are FndExtensionApplicationMigrator's");
    }

    /**
     * Checks the extracted customization set: each module archive of the folder must be readable,
     * and the applcore archive hold only applcore configurations. Writes the validation status.
     */
    public void validateCustomizationSet(Number id, String loc, Map<String, Object[]> criteriaMap) {
        List<String> problems = new ArrayList<String>();
        int documents = 0;
        for (String module : Arrays.asList("MDS", "JEDI", "APPLCORE", "EXT")) {
            File archive = new File(loc, "CS_ADF_" + module + "_" + id + ".jar");
            if (!archive.isFile()) {
                continue;
            }
            try {
                for (String entry : LCMManager.readArchive(archive).keySet()) {
                    if (entry.endsWith(".csv") || entry.startsWith("META-INF/")) {
                        continue;
                    }
                    documents++;
                    if ("APPLCORE".equals(module) && !TransferUnitList.matches("/" + entry, getDocumentPatterns(criteriaMap))) {
                        problems.add(archive.getName() + " holds /" + entry + ", not an applcore configuration");
                    }
                }
            } catch (Exception e) {
                problems.add(e.getMessage());
            }
        }
        long now = System.currentTimeMillis();
        if (problems.isEmpty()) {
            CSMigratorUtil.updateValidationStatus(id, "ADF", "SUCCESS", "Customization set validated.",
                                                  documents + " documents validated.", "Validate", false, now, now,
                                                  criteriaMap);
        } else {
            CSMigratorUtil.updateValidationStatus(id, "ADF", "ERRORED", "Customization set is not valid.",
                                                  String.join("; ", problems), "Validate", false, now, now, criteriaMap);
        }
    }
}
