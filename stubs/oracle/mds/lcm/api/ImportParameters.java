// Stand-in for Oracle Metadata Services' LCM ImportParameters: an import of an archive into the store's mainline.
package oracle.mds.lcm.api;

import oracle.mds.transfer.TransferListener;

public class ImportParameters {
    final String archive;
    final TransferListener listener;

    private ImportParameters(Builder b) {
        archive = b.archive;
        listener = b.listener;
    }

    public static class Builder {
        private final String archive;
        private TransferListener listener;

        public Builder(String archive) {
            this.archive = archive;
        }

        public Builder withTransferListener(TransferListener transferListener) {
            listener = transferListener;
            return this;
        }

        public ImportParameters build() {
            return new ImportParameters(this);
        }
    }
}
