// Stand-in for Oracle Metadata Services' TransferUnitList: the documents of a transfer, and the store's documents that name patterns select.
package oracle.mds.transfer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;
import oracle.mds.naming.DocumentName;

public class TransferUnitList {
    private final List<TransferUnit> units = new ArrayList<TransferUnit>();

    public static TransferUnitList create() {
        return new TransferUnitList();
    }

    /**
     * The store's documents that match a pattern of docPatterns and none of excludePatterns;
     * customization documents only when includeCustomizations is set. The store holds no seeded
     * (deployed) documents, so excludeSeededDocs leaves nothing out.
     */
    public static TransferUnitList create(MDSInstance instance, List<String> docPatterns, List<String> excludePatterns,
                                          boolean includeCustomizations, boolean excludeSeededDocs)
        throws MDSException {
        TransferUnitList list = new TransferUnitList();
        for (String name : MDSInstance.readDocuments(instance.getRoot()).keySet()) {
            DocumentName docName = DocumentName.create(name);
            if (matches(name, docPatterns) && !matches(name, excludePatterns)
                && (includeCustomizations || !docName.isCustomizationName())) {
                list.add(new TransferUnit(docName));
            }
        }
        return list;
    }

    /**
     * Whether a document name matches one of the patterns: ** stands for any run of the path,
     * * for any run within one segment, % for any run (the SQL form).
     */
    public static boolean matches(String name, Iterable<String> patterns) {
        if (patterns == null) {
            return false;
        }
        for (String pattern : patterns) {
            StringBuilder regex = new StringBuilder();
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                if (c == '*' && i + 1 < pattern.length() && pattern.charAt(i + 1) == '*') {
                    regex.append(".*");
                    i++;
                } else if (c == '*') {
                    regex.append("[^/]*");
                } else if (c == '%') {
                    regex.append(".*");
                } else {
                    regex.append(Pattern.quote(String.valueOf(c)));
                }
            }
            if (name.matches(regex.toString())) {
                return true;
            }
        }
        return false;
    }

    public Iterator<TransferUnit> iterator() {
        return units.iterator();
    }

    public void add(TransferUnit unit) {
        units.add(unit);
    }
}
