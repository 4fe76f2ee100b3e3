// Stand-in for Oracle Metadata Services' Namespace: a folder of the store's documents.
package oracle.mds.naming;

public class Namespace {
    private final String path;

    private Namespace(String path) {
        this.path = path;
    }

    public static Namespace create(String path) {
        return new Namespace(path);
    }

    /** Whether a document stands in this namespace. */
    public boolean contains(String documentName) {
        return "/".equals(path) || documentName.startsWith(path.endsWith("/") ? path : path + "/");
    }

    @Override
    public String toString() {
        return path;
    }
}
