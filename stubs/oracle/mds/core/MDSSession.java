// Stand-in for Oracle Metadata Services' MDSSession: a session on the store, on its mainline or in one sandbox.
package oracle.mds.core;

import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PManager;

public class MDSSession {
    private final MDSInstance instance;
    private final String sandboxName;

    public MDSSession(MDSInstance instance, String sandboxName) {
        this.instance = instance;
        this.sandboxName = sandboxName;
    }

    public PManager getPersistenceManager() {
        return instance.getPersistenceManager();
    }

    public PContext getPContext() {
        return new PContext(instance, sandboxName);
    }
}
