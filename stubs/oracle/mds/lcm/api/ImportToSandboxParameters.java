// Stand-in for Oracle Metadata Services' LCM ImportToSandboxParameters: an import of an archive into one MDS sandbox.
package oracle.mds.lcm.api;

import oracle.mds.transfer.TransferListener;

public class ImportToSandboxParameters {
    final String archive;
    final String sandbox;
    final TransferListener listener;

    private ImportToSandboxParameters(Builder b) {
        archive = b.archive;
        sandbox = b.sandbox;
        listener = b.listener;
    }

    public static class Builder {
        private final String archive;
        private final String sandbox;
        private TransferListener listener;

        public Builder(String archive, String sandbox) {
            this.archive = archive;
            this.sandbox = sandbox;
        }

        public Builder withTransferListener(TransferListener transferListener) {
            listener = transferListener;
            return this;
        }

        public ImportToSandboxParameters build() {
            return new ImportToSandboxParameters(this);
        }
    }
}
