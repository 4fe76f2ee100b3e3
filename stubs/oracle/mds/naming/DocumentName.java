// Stand-in for Oracle Metadata Services' DocumentName: the absolute name of a document of the store.
package oracle.mds.naming;

/**
 * A customization document stands at /a/b/mdssys/cust/&lt;layer&gt;/&lt;value&gt;/c.xml.xml and
 * customizes the base document /a/b/c.xml.
 */
public class DocumentName {
    private static final String CUST = "/mdssys/cust/";

    private final String name;

    private DocumentName(String name) {
        this.name = name;
    }

    public static DocumentName create(String name) throws InvalidReferenceException {
        if (name == null || !name.startsWith("/") || name.endsWith("/") || name.contains("//")
            || ("/" + name + "/").contains("/../") || ("/" + name + "/").contains("/./")) {
            throw new InvalidReferenceException("Not a document name: " + name);
        }
        return new DocumentName(name);
    }

    public boolean isCustomizationName() {
        int at = name.indexOf(CUST);
        return at >= 0 && name.indexOf('/', name.indexOf('/', at + CUST.length()) + 1) > 0;
    }

    /** The customization layer of a customization document, or null. */
    public String getCustomizationLayer() {
        if (!isCustomizationName()) {
            return null;
        }
        int from = name.indexOf(CUST) + CUST.length();
        return name.substring(from, name.indexOf('/', from));
    }

    public String getLocalName() {
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public String getAbsoluteName() {
        return name;
    }

    /** The document that a customization document customizes; null for others. */
    public DocumentName getBaseDocumentName() {
        String local = getLocalName();
        if (!isCustomizationName() || !local.endsWith(".xml")) {
            return null;
        }
        return new DocumentName(name.substring(0, name.indexOf(CUST)) + "/"
                                + local.substring(0, local.length() - ".xml".length()));
    }

    @Override
    public String toString() {
        return name;
    }
}
