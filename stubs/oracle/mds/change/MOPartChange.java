// Stand-in for Oracle Metadata Services' MOPartChange: the changed part of a document; a deleted document has none.
package oracle.mds.change;

import oracle.mds.persistence.PDocument;

public class MOPartChange {
    private final PDocument document;

    public MOPartChange(PDocument document) {
        this.document = document;
    }

    public MOPart getMOPart() {
        return document == null ? null : new MOPart();
    }

    public class MOPart {
        public PDocument getPDocument() {
            return document;
        }
    }
}
