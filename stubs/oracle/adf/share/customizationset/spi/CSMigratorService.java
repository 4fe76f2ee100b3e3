// Stand-in for the CSM framework's CSMigratorService: a module's service, found by java.util.ServiceLoader, with its validation and its hooks around each module of an operation.
package oracle.adf.share.customizationset.spi;

import java.util.Map;

public abstract class CSMigratorService {
    private final String moduleName;

    protected CSMigratorService(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public abstract void validateCustomizationSet(Number pCustomizationId, String pCustomizationSetLoc,
                                                  Map<String, Object[]> criteriaMap);

    public abstract void preModuleHook(Number pCustomizationId, String pCustomizationSetLoc,
                                       Map<String, Object[]> criteriaMap, String mode, String moduleName);

    public abstract void postModuleHook(Number pCustomizationId, String pCustomizationSetLoc,
                                        Map<String, Object[]> criteriaMap, String mode, String moduleName);
}
