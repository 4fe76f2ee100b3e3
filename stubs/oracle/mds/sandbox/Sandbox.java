// Stand-in for Oracle Metadata Services' Sandbox: an MDS sandbox, its own documents over the mainline, kept in the store's hidden folder .sandboxes.
package oracle.mds.sandbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import oracle.mds.change.MOChange;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.InvalidNamespaceException;
import oracle.mds.naming.DocumentName;
import oracle.mds.naming.Namespace;
import oracle.mds.persistence.ConcurrentDocChangeException;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import oracle.mds.versioning.Label;
import oracle.mds.versioning.LabelExistsException;
import oracle.mds.versioning.LabelNotFoundException;
import oracle.mds.versioning.MultipleLabelsException;
import oracle.mds.versioning.VersionHelper;
import oracle.mds.versioning.VersioningNotSupportedException;

/**
 * The sandbox's metadata stands in sandbox.properties of its folder: the label it was created on,
 * its owner, type and description, custom properties, and, once applied to the mainline, the
 * pre-merge label from which an undo puts back the documents it changed.
 */
public class Sandbox {
    private static final String APPLIED_LABEL = "appliedPreMergeLabel";

    private final MDSInstance store;
    private final String name;
    private final File folder;
    private Properties meta;

    private Sandbox(MDSInstance store, String name) {
        this.store = store;
        this.name = name;
        this.folder = store.getArea("sandboxes", name);
    }

    public static Sandbox getSandbox(MDSInstance store, String name, Namespace namespace)
        throws SandboxNotSupportedException, InvalidNamespaceException, SandboxNotFoundException {
        if (namespace == null) {
            throw new InvalidNamespaceException("No namespace for sandbox " + name);
        }
        Sandbox sandbox = new Sandbox(store, name);
        if (!sandbox.folder.isDirectory()) {
            throw new SandboxNotFoundException("No MDS sandbox " + name);
        }
        sandbox.meta = sandbox.load();
        return sandbox;
    }

    public static void destroySandbox(MDSInstance store, String name, Namespace namespace)
        throws SandboxNotSupportedException, InvalidNamespaceException, SandboxNotFoundException, MDSIOException {
        MDSInstance.delete(getSandbox(store, name, namespace).folder);
    }

    public static void createSandboxWithMetadata(MDSInstance store, Namespace namespace, String name, String label,
                                                 String user, String type, String description)
        throws SandboxExistsException, LabelNotFoundException, MultipleLabelsException, SandboxNotSupportedException,
               MDSIOException {
        Sandbox sandbox = new Sandbox(store, name);
        if (sandbox.folder.exists()) {
            throw new SandboxExistsException("MDS sandbox exists: " + name);
        }
        VersionHelper.get(store).getLabelDocuments(label);
        Properties meta = new Properties();
        meta.setProperty("label", label);
        meta.setProperty("user", user);
        meta.setProperty("type", type);
        meta.setProperty("description", description == null ? "" : description);
        sandbox.folder.mkdirs();
        sandbox.meta = meta;
        sandbox.save();
    }

    /** A change for each document the sandbox holds or deletes; a deletion has no document. */
    public Iterator<MOChange> getChangesToApply() throws MDSIOException {
        PContext own = new PContext(store, name);
        List<MOChange> changes = new ArrayList<MOChange>();
        try {
            for (String doc : own.getOwnDocuments().keySet()) {
                changes.add(new MOChange(doc, new PDocument(DocumentName.create(doc))));
            }
        } catch (oracle.mds.naming.InvalidReferenceException e) {
            throw new MDSIOException(e.getMessage());
        }
        for (String doc : own.getDeletedDocuments()) {
            changes.add(new MOChange(doc, null));
        }
        return changes.iterator();
    }

    /** Copies the sandbox's changes to the mainline between a pre- and a post-merge label. */
    public void applyToMainlineWithUndoSupport(String preMergeLabel, String preMergeLabelDescription,
                                               String postMergeLabel, String postMergeLabelDescription,
                                               String user, boolean force)
        throws ConcurrentDocChangeException, LabelExistsException, RefreshFailedException, MDSIOException {
        createLabel(preMergeLabel, preMergeLabelDescription);
        PContext own = new PContext(store, name);
        PContext mainline = new PContext(store, null);
        for (Map.Entry<String, byte[]> doc : own.getOwnDocuments().entrySet()) {
            mainline.write(doc.getKey(), doc.getValue());
        }
        for (String doc : own.getDeletedDocuments()) {
            mainline.delete(doc);
        }
        createLabel(postMergeLabel, postMergeLabelDescription);
        meta.setProperty(APPLIED_LABEL, preMergeLabel);
        save();
    }

    /** Returns the documents that the sandbox changed on the mainline to what the pre-merge label keeps of them. */
    public void undoApplyToMainline(String preUndoLabel, String preUndoLabelDescription, String postUndoLabel,
                                    String postUndoLabelDescription, String user, boolean force)
        throws ConcurrentDocChangeException, LabelExistsException, RefreshFailedException, InvalidSandboxStateException,
               MDSIOException {
        String applied = meta.getProperty(APPLIED_LABEL);
        if (applied == null) {
            throw new InvalidSandboxStateException("MDS sandbox " + name + " is not applied to the mainline");
        }
        createLabel(preUndoLabel, preUndoLabelDescription);
        Map<String, byte[]> before;
        try {
            before = VersionHelper.get(store).getLabelDocuments(applied);
        } catch (LabelNotFoundException e) {
            throw new RefreshFailedException(e.getMessage());
        }
        PContext own = new PContext(store, name);
        PContext mainline = new PContext(store, null);
        Set<String> changed = new TreeSet<String>(own.getOwnDocuments().keySet());
        changed.addAll(own.getDeletedDocuments());
        for (String doc : changed) {
            if (before.containsKey(doc)) {
                mainline.write(doc, before.get(doc));
            } else {
                mainline.delete(doc);
            }
        }
        createLabel(postUndoLabel, postUndoLabelDescription);
        meta.remove(APPLIED_LABEL);
        save();
    }

    private void createLabel(String label, String description) throws LabelExistsException, MDSIOException {
        try {
            VersionHelper.get(store).createLabel(label, description, new Namespace[] { Namespace.create("/") });
        } catch (VersioningNotSupportedException | InvalidNamespaceException e) {
            throw new MDSIOException(e.getMessage());
        }
    }

    public Label getMainlineLabel() {
        return new Label(meta.getProperty("label"));
    }

    public SandboxMetadata getSandboxMetadata() {
        return new SandboxMetadata(meta);
    }

    public void saveSandboxMetadata(SandboxMetadata metadata) throws ConcurrentSandboxMetadataChangeException {
        meta = metadata.getProperties();
        save();
    }

    private Properties load() {
        Properties meta = new Properties();
        try (FileInputStream in = new FileInputStream(new File(folder, "sandbox.properties"))) {
            meta.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return meta;
    }

    private void save() {
        try (FileOutputStream out = new FileOutputStream(new File(folder, "sandbox.properties"))) {
            meta.store(out, "MDS sandbox " + name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
