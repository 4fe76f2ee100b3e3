// Stand-in for Oracle Metadata Services' LCM ExportParameters: what an export from the store to an archive selects.
package oracle.mds.lcm.api;

import java.util.Arrays;
import java.util.List;

import oracle.mds.transfer.TransferListener;

public class ExportParameters {
    final String archive;
    final List<String> docs;
    final List<String> excludeDocs;
    final List<String> excludeCustFor;
    final List<String> restrictCustTo;
    final List<String> docsForCust;
    final String fromLabel;
    final String toLabel;
    final TransferListener listener;

    private ExportParameters(Builder b) {
        archive = b.archive;
        docs = b.docs;
        excludeDocs = b.excludeDocs;
        excludeCustFor = b.excludeCustFor;
        restrictCustTo = b.restrictCustTo;
        docsForCust = b.docsForCust;
        fromLabel = b.fromLabel;
        toLabel = b.toLabel;
        listener = b.listener;
    }

    public static class Builder {
        private final String archive;
        private List<String> docs;
        private List<String> excludeDocs;
        private List<String> excludeCustFor;
        private List<String> restrictCustTo;
        private List<String> docsForCust;
        private String fromLabel;
        private String toLabel;
        private TransferListener listener;

        public Builder(String archive) {
            this.archive = archive;
        }

        public Builder withDocs(String[] patterns) {
            docs = Arrays.asList(patterns);
            return this;
        }

        public Builder withExcludeDocs(String[] patterns) {
            excludeDocs = Arrays.asList(patterns);
            return this;
        }

        public Builder withExcludeCustFor(String[] layers) {
            excludeCustFor = Arrays.asList(layers);
            return this;
        }

        public Builder withRestrictCustTo(String[] layers) {
            restrictCustTo = Arrays.asList(layers);
            return this;
        }

        public Builder withDocsForCust(String[] patterns) {
            docsForCust = Arrays.asList(patterns);
            return this;
        }

        /** The store holds no seeded (deployed) documents: there are none to leave out. */
        public Builder withExcludeSeededDocs(boolean exclude) {
            return this;
        }

        public Builder withFromLabel(String label) {
            fromLabel = label;
            return this;
        }

        public Builder withToLabel(String label) {
            toLabel = label;
            return this;
        }

        public Builder withTransferListener(TransferListener transferListener) {
            listener = transferListener;
            return this;
        }

        public ExportParameters build() {
            return new ExportParameters(this);
        }
    }
}
