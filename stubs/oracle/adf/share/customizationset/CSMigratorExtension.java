// Stand-in for the CSM framework's CSMigratorExtension: the MDS namespaces that a module adds to vertical and horizontal transfers.
package oracle.adf.share.customizationset;

import java.util.List;
import java.util.Map;

public interface CSMigratorExtension {
    List<String> getListOfMDSVerticalNameSpaces(Map<String, Object[]> criteriaMap);

    List<String> getListOfMDSHorizontalNameSpaces(Map<String, Object[]> criteriaMap);
}
