// Stand-in for Oracle Metadata Services' Label: a named snapshot of the store.
package oracle.mds.versioning;

public class Label {
    private final String name;

    public Label(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
