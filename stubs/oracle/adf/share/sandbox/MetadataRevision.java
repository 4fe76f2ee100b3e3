// Stand-in for ADF's MetadataRevision: a certified revision of the application's metadata, with the baseline of each repository (kept in the store's hidden folder .revisions).
package oracle.adf.share.sandbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.mds.core.MDSInstance;

public class MetadataRevision {
    private final Properties baselines;

    private MetadataRevision(Properties baselines) {
        this.baselines = baselines;
    }

    /** The revision of that id, or null. */
    public static MetadataRevision get(String revisionId) throws IOException {
        byte[] data = MDSInstance.read(MDSInstance.getStore().getArea("revisions", revisionId));
        if (data == null) {
            return null;
        }
        Properties baselines = new Properties();
        baselines.load(new ByteArrayInputStream(data));
        return new MetadataRevision(baselines);
    }

    /** Certifies a repository's baseline label as a new revision (the framework's part); returns its id. */
    public static synchronized String certify(String repositoryId, String label) {
        File revisions = MDSInstance.getStore().getArea("revisions", "1").getParentFile();
        String[] existing = revisions.list();
        String id = String.valueOf(existing == null ? 1 : existing.length + 1);
        Properties baselines = new Properties();
        baselines.setProperty(repositoryId, label);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            baselines.store(out, "Metadata revision " + id);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MDSInstance.write(new File(revisions, id), out.toByteArray());
        return id;
    }

    public Map<String, MetadataRepositoryBaseline> getRepositoryBaselines() {
        Map<String, MetadataRepositoryBaseline> map = new HashMap<String, MetadataRepositoryBaseline>();
        for (String repositoryId : baselines.stringPropertyNames()) {
            map.put(repositoryId, new MetadataRepositoryBaseline(baselines.getProperty(repositoryId)));
        }
        return map;
    }
}
