// Stand-in for ADF's MetadataRepositoryBaseline: a repository's baseline in a revision (for MDS, a label).
package oracle.adf.share.sandbox;

public class MetadataRepositoryBaseline {
    private final String certifiedLabel;

    MetadataRepositoryBaseline(String certifiedLabel) {
        this.certifiedLabel = certifiedLabel;
    }

    public String getCertifiedLabel() {
        return certifiedLabel;
    }
}
