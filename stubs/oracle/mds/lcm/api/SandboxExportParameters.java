// Stand-in for Oracle Metadata Services' LCM SandboxExportParameters: an export of one MDS sandbox's own documents.
package oracle.mds.lcm.api;

public class SandboxExportParameters {
    final String archive;
    final String sandbox;

    private SandboxExportParameters(Builder b) {
        archive = b.archive;
        sandbox = b.sandbox;
    }

    public static class Builder {
        private final String archive;
        private final String sandbox;

        public Builder(String archive, String sandbox) {
            this.archive = archive;
            this.sandbox = sandbox;
        }

        public SandboxExportParameters build() {
            return new SandboxExportParameters(this);
        }
    }
}
