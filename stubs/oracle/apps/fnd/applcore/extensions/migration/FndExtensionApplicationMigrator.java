// Stand-in for applcore's FndExtensionApplicationMigrator: migrates the configurations of extension applications, the documents under /oracle/apps/fnd/extensions/<short name>/ of the store, through CS_ADF_EXT_<id>.jar, and names a horizontal extension's documents.
package oracle.apps.fnd.applcore.extensions.migration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.adf.share.ADFContext;
import oracle.apps.fnd.applcore.common.ApplcoreDocumentsMigrator;
import oracle.mds.core.MDSSession;

public class FndExtensionApplicationMigrator extends ApplcoreDocumentsMigrator {
    public static final String NAMESPACE = "/oracle/apps/fnd/extensions/";

    public FndExtensionApplicationMigrator() {
        super("EXT", "Extensions");
    }

    /** The configurations of the criteria's horizontal extension, or of them all. */
    protected List<String> getDocumentPatterns(Map<String, Object[]> criteriaMap) {
        String shortName = extensionValue(criteriaMap, "horizontal", "horizontalShortName");
        return Collections.singletonList(NAMESPACE + (shortName == null ? "" : shortName + "/") + "**");
    }

    /** The module asks FndCSMImpl for vertical namespaces, never this class. */
    public List<String> getListOfMDSVerticalNameSpaces(Map<String, Object[]> criteriaMap) {
        throw new UnsupportedOperationException("applcore's vertical namespaces are FndCSMImpl's");
    }

    /** The base documents of the criteria's horizontal extension: those of the store under /oracle/apps/<short name>/. */
    public List<String> getListOfMDSHorizontalNameSpaces(Map<String, Object[]> criteriaMap) {
        List<String> documents = new ArrayList<String>();
        String shortName = extensionValue(criteriaMap, "horizontal", "horizontalShortName");
        if (shortName != null) {
            MDSSession session = (MDSSession)ADFContext.getCurrent().getTipMDSSessionAsObject();
            for (String name : session.getPContext().getDocuments().keySet()) {
                if (name.startsWith("/oracle/apps/" + shortName + "/") && !name.contains("/mdssys/cust/")) {
                    documents.add(name);
                }
            }
        }
        return documents;
    }
}
