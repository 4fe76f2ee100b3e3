// Stand-in for Oracle Metadata Services' TransferUnit: one document of a transfer.
package oracle.mds.transfer;

import oracle.mds.naming.DocumentName;

public class TransferUnit {
    private final DocumentName documentName;

    public TransferUnit(DocumentName documentName) {
        this.documentName = documentName;
    }

    public DocumentName getDocumentName() {
        return documentName;
    }
}
