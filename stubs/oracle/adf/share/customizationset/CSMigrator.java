// Stand-in for the CSM framework's CSMigrator: what a module does to migrate a customization set.
package oracle.adf.share.customizationset;

import java.util.Map;

public interface CSMigrator {
    void importCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap);

    void exportCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap);

    void restoreCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap);

    void prepareBackupForImport(Number pCustomizationId, String pCustomizationSetLoc, Map<String, Object[]> criteriaMap);
}
