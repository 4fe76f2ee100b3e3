// Stand-in for ADF's ADFContext: the ADF context of a thread, with its session options and its view of the metadata store.
package oracle.adf.share;

import oracle.adf.share.mds.ADFSessionOptions;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;

public class ADFContext {
    private static final ThreadLocal<ADFContext> CURRENT = ThreadLocal.withInitial(ADFContext::new);

    private final ADFSessionOptions sessionOptions = new ADFSessionOptions();

    /** Makes a new context current for the thread and returns the one it replaces. */
    public static ADFContext initADFContext(Object context, Object sessionScope, Object applicationScope,
                                            Object requestScope) {
        ADFContext old = CURRENT.get();
        // The four arguments are ignored here, while ADF sets up the new context from them.
        CURRENT.set(new ADFContext());
        return old;
    }

    public static ADFContext getCurrent() {
        return CURRENT.get();
    }

    public static void resetADFContext(ADFContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    public Object getCurrentADFSessionOptions() {
        return sessionOptions;
    }

    /** A session on the store's mainline, or in the sandbox that the session options name. */
    public Object getTipMDSSessionAsObject() {
        return new MDSSession(MDSInstance.getStore(), sessionOptions.getSandboxName());
    }

    public Object getMDSInstanceAsObject() {
        return MDSInstance.getStore();
    }
}
