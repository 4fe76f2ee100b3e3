// Stand-in for Oracle Metadata Services' LCMManager: exports documents of the store to a jar archive and imports such archives into the store.
package oracle.mds.lcm.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.exception.MDSException;
import oracle.mds.lcm.exception.MDSLCMException;
import oracle.mds.naming.DocumentName;
import oracle.mds.persistence.PContext;
import oracle.mds.sandbox.SandboxNotFoundException;
import oracle.mds.transfer.TransferContext;
import oracle.mds.transfer.TransferListener;
import oracle.mds.transfer.TransferType;
import oracle.mds.transfer.TransferUnit;
import oracle.mds.transfer.TransferUnitList;
import oracle.mds.versioning.VersionHelper;

/**
 * An archive holds each document under its name less the leading slash, and the names of the
 * documents that the transfer deletes in the entry META-INF/deleted-documents.txt.
 */
public class LCMManager {
    private static final String DELETED_ENTRY = "META-INF/deleted-documents.txt";

    public static LCMManager getInstance() {
        return new LCMManager();
    }

    /**
     * Selects the documents that match withDocs and the customizations of the documents that match
     * withDocsForCust, less those that match withExcludeDocs, customizations in a layer of
     * withExcludeCustFor and, where withRestrictCustTo is set, customizations of other layers.
     * Between two labels, it selects what changed from the first to the second.
     */
    public TransferResults exportMetadata(ExportParameters p) throws MDSException {
        MDSInstance store = MDSInstance.getStore();
        SortedMap<String, byte[]> docs = MDSInstance.readDocuments(store.getRoot());
        List<String> deleted = new ArrayList<String>();
        if (p.fromLabel != null && p.toLabel != null) {
            SortedMap<String, byte[]> from = VersionHelper.get(store).getLabelDocuments(p.fromLabel);
            docs = VersionHelper.get(store).getLabelDocuments(p.toLabel);
            for (String name : from.keySet()) {
                if (!docs.containsKey(name) && selects(p, name)) {
                    deleted.add(name);
                }
            }
            docs.entrySet().removeIf(doc -> Arrays.equals(doc.getValue(), from.get(doc.getKey())));
        }
        TransferUnitList selected = TransferUnitList.create();
        for (String name : docs.keySet()) {
            if (selects(p, name)) {
                selected.add(new TransferUnit(DocumentName.create(name)));
            }
        }
        List<String> names = names(selected);
        if (p.listener != null) {
            TransferContext context = new TransferContext(TransferType.EXPORT, null);
            p.listener.initOperation(context, selected);
            names.removeAll(names(p.listener.getTransferUnitsNotToProcess()));
            for (String name : names(p.listener.getAdditionalTransferUnitsToProcess())) {
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        for (String name : names) {
            byte[] data = docs.containsKey(name) ? docs.get(name) : MDSInstance.read(new File(store.getRoot(), name));
            entries.put(name.substring(1), data);
        }
        return writeTransfer(p.archive, entries, deleted, p.listener);
    }

    private static boolean selects(ExportParameters p, String name) throws MDSException {
        DocumentName doc = DocumentName.create(name);
        String layer = doc.getCustomizationLayer();
        boolean customization = doc.isCustomizationName();
        if (!(TransferUnitList.matches(name, p.docs)
              || (customization && doc.getBaseDocumentName() != null
                  && TransferUnitList.matches(doc.getBaseDocumentName().getAbsoluteName(), p.docsForCust)))) {
            return false;
        }
        return !TransferUnitList.matches(name, p.excludeDocs)
               && !(customization && p.excludeCustFor != null && p.excludeCustFor.contains(layer))
               && !(customization && p.restrictCustTo != null && !p.restrictCustTo.contains(layer));
    }

    /** Exports what an MDS sandbox holds itself, and the mainline documents it deletes. */
    public TransferResults exportSandboxMetadata(SandboxExportParameters p) throws MDSException {
        PContext sandbox = openSandbox(p.sandbox);
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        for (Map.Entry<String, byte[]> doc : sandbox.getOwnDocuments().entrySet()) {
            entries.put(doc.getKey().substring(1), doc.getValue());
        }
        return writeTransfer(p.archive, entries, new ArrayList<String>(sandbox.getDeletedDocuments()), null);
    }

    public TransferResults importMetadata(ImportParameters p) throws MDSException {
        return importArchive(p.archive, p.listener, new MDSSession(MDSInstance.getStore(), null));
    }

    /** The archive is written as it stands, as importMetadata does. */
    public TransferResults importMetadataWithExactCopy(ImportParameters p) throws MDSException {
        return importMetadata(p);
    }

    public TransferResults importMetadataToSandbox(ImportToSandboxParameters p) throws MDSException {
        openSandbox(p.sandbox);
        return importArchive(p.archive, p.listener, new MDSSession(MDSInstance.getStore(), p.sandbox));
    }

    private static PContext openSandbox(String name) throws SandboxNotFoundException {
        MDSInstance store = MDSInstance.getStore();
        if (!store.getArea("sandboxes", name).isDirectory()) {
            throw new SandboxNotFoundException("No MDS sandbox " + name);
        }
        return new PContext(store, name);
    }

    private static TransferResults importArchive(String archive, TransferListener listener, MDSSession target)
        throws MDSException {
        File file = new File(archive);
        if (!file.isFile()) {
            throw new MDSLCMException("MDS-00590: archive " + archive + " not found");
        }
        SortedMap<String, byte[]> entries = readArchive(file);
        byte[] deletedEntry = entries.remove(DELETED_ENTRY);
        TransferUnitList units = TransferUnitList.create();
        for (String entry : entries.keySet()) {
            units.add(new TransferUnit(DocumentName.create("/" + entry)));
        }
        List<String> names = names(units);
        if (listener != null) {
            listener.initOperation(new TransferContext(TransferType.IMPORT, target), units);
            names.removeAll(names(listener.getTransferUnitsNotToProcess()));
        }
        PContext view = target.getPContext();
        List<String> written = new ArrayList<String>();
        List<String> failed = new ArrayList<String>();
        for (String name : names) {
            try {
                view.write(name, entries.get(name.substring(1)));
                written.add(name);
            } catch (RuntimeException e) {
                failed.add(name);
            }
        }
        List<String> deleted = new ArrayList<String>();
        if (deletedEntry != null && deletedEntry.length > 0) {
            for (String name : new String(deletedEntry, StandardCharsets.UTF_8).split("\n")) {
                view.delete(DocumentName.create(name).getAbsoluteName());
                deleted.add(name);
            }
        }
        if (listener != null) {
            listener.postOperation(new TransferContext(TransferType.IMPORT, target), units, written);
        }
        return new TransferResults(written, deleted, failed);
    }

    private static TransferResults writeTransfer(String archive, Map<String, byte[]> entries, List<String> deleted,
                                                 TransferListener listener) throws MDSLCMException {
        List<String> written = new ArrayList<String>();
        for (String entry : entries.keySet()) {
            written.add("/" + entry);
        }
        if (!deleted.isEmpty()) {
            entries.put(DELETED_ENTRY, String.join("\n", deleted).getBytes(StandardCharsets.UTF_8));
        }
        try {
            writeArchive(new File(archive), entries);
        } catch (IOException e) {
            throw new MDSLCMException("Cannot write archive " + archive + ": " + e.getMessage());
        }
        if (listener != null) {
            listener.postOperation(new TransferContext(TransferType.EXPORT, null), null, written);
        }
        return new TransferResults(written, deleted, new ArrayList<String>());
    }

    private static List<String> names(TransferUnitList units) {
        List<String> names = new ArrayList<String>();
        if (units != null) {
            for (Iterator<TransferUnit> it = units.iterator(); it.hasNext(); ) {
                names.add(it.next().getDocumentName().getAbsoluteName());
            }
        }
        return names;
    }

    /**
     * Writes the documents that a session sees under the patterns to an archive, with a .csv entry
     * (named as the archive) that lists them: the export of a module that keeps its own documents.
     */
    public static void exportDocuments(PContext session, List<String> patterns, File archive, String subModule)
        throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        StringBuilder csv = new StringBuilder();
        for (Map.Entry<String, byte[]> doc : session.getDocuments().entrySet()) {
            if (TransferUnitList.matches(doc.getKey(), patterns)) {
                entries.put(doc.getKey().substring(1), doc.getValue());
                csv.append(",,ADF,").append(subModule).append(",,").append(doc.getKey()).append(",,,,\n");
            }
        }
        String name = archive.getName();
        entries.put(name.substring(0, name.lastIndexOf('.')) + ".csv", csv.toString().getBytes(StandardCharsets.UTF_8));
        writeArchive(archive, entries);
    }

    /**
     * Writes the documents of such an archive that stand under the patterns through a session;
     * returns the names of those that replaced a different document. A missing archive holds none.
     */
    public static List<String> importDocuments(PContext session, List<String> patterns, File archive)
        throws MDSLCMException {
        List<String> changed = new ArrayList<String>();
        if (!archive.isFile()) {
            return changed;
        }
        for (Map.Entry<String, byte[]> entry : readArchive(archive).entrySet()) {
            String name = "/" + entry.getKey();
            if (TransferUnitList.matches(name, patterns)) {
                byte[] old = session.read(name);
                if (old != null && !Arrays.equals(old, entry.getValue())) {
                    changed.add(name);
                }
                session.write(name, entry.getValue());
            }
        }
        return changed;
    }

    /** The entries of a jar archive, by entry name. */
    public static SortedMap<String, byte[]> readArchive(File archive) throws MDSLCMException {
        SortedMap<String, byte[]> entries = new TreeMap<String, byte[]>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (!entry.isDirectory()) {
                    entries.put(entry.getName(), in.readAllBytes());
                }
            }
        } catch (IOException e) {
            throw new MDSLCMException("Cannot read archive " + archive + ": " + e.getMessage());
        }
        return entries;
    }

    public static void writeArchive(File archive, Map<String, byte[]> entries) throws IOException {
        archive.getAbsoluteFile().getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
                out.closeEntry();
            }
        }
    }
}
