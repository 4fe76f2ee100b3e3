// Stand-in for Oracle Metadata Services' PDocument: a document found in the store.
package oracle.mds.persistence;

import java.net.URLConnection;

import oracle.mds.naming.DocumentName;

public class PDocument {
    private final DocumentName name;

    public PDocument(DocumentName name) {
        this.name = name;
    }

    /** The MIME type that the document's name gives. */
    public String getContentType() {
        String type = URLConnection.guessContentTypeFromName(name.getLocalName());
        return type != null ? type : "application/octet-stream";
    }
}
