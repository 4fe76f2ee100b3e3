// Stand-in for Oracle Metadata Services' SandboxMetadata: the saved properties of an MDS sandbox.
package oracle.mds.sandbox;

import java.util.Properties;

public class SandboxMetadata {
    private final Properties properties;

    SandboxMetadata(Properties properties) {
        this.properties = properties;
    }

    public void setCustomProperty(String name, String value) {
        properties.setProperty("custom." + name, value);
    }

    Properties getProperties() {
        return properties;
    }
}
