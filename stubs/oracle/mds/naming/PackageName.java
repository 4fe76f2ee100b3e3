// Stand-in for Oracle Metadata Services' PackageName: the name of a package (a folder) of documents.
package oracle.mds.naming;

public class PackageName {
    private final String name;

    private PackageName(String name) {
        this.name = name;
    }

    public static PackageName createPackageName(String name) throws InvalidReferenceException {
        if (name == null || !name.startsWith("/")) {
            throw new InvalidReferenceException("Not a package name: " + name);
        }
        return new PackageName(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
