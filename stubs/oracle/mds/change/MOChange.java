// Stand-in for Oracle Metadata Services' MOChange: a change of one document in a sandbox.
package oracle.mds.change;

import java.util.Collections;
import java.util.Iterator;

import oracle.mds.persistence.PDocument;

public class MOChange {
    private final String documentName;
    private final PDocument document;

    /** The document as the change leaves it; null for a deletion. */
    public MOChange(String documentName, PDocument document) {
        this.documentName = documentName;
        this.document = document;
    }

    public MOReference getMOReference() {
        return new MOReference();
    }

    public Iterator<MOPartChange> getAffectedParts() {
        return Collections.singletonList(new MOPartChange(document)).iterator();
    }

    public class MOReference {
        public String getName() {
            return documentName;
        }
    }
}
