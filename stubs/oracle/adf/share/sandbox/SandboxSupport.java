// Stand-in for ADF's SandboxSupport: the unified sandbox framework's registry of sandboxes (kept in the store's hidden folder .usb) and of sandboxed repositories.
package oracle.adf.share.sandbox;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import oracle.adfinternal.customizationset.mds.CSMdsConstants;
import oracle.adfinternal.customizationset.mds.sandbox.MdsCommonRepository;
import oracle.mds.core.MDSInstance;

/** The one sandboxed repository is the module's MDS repository, registered under the id that the module looks up. */
public class SandboxSupport {
    public static SandboxSupport getInstance() {
        return new SandboxSupport();
    }

    /** Registers a new sandbox (the framework's part before its repositories branch). */
    public Sandbox createSandbox(String id, String description) {
        Properties sandbox = new Properties();
        sandbox.setProperty("description", description);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            sandbox.store(out, "Unified sandbox " + id);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MDSInstance.write(MDSInstance.getStore().getArea("usb", id), out.toByteArray());
        return new Sandbox(id, description);
    }

    /** The sandbox registered under the id, or null. */
    public Sandbox getSandbox(String id) {
        byte[] data = MDSInstance.read(MDSInstance.getStore().getArea("usb", id));
        if (data == null) {
            return null;
        }
        Properties sandbox = new Properties();
        try {
            sandbox.load(new ByteArrayInputStream(data));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Sandbox(id, sandbox.getProperty("description"));
    }

    public List<SandboxedRepository> getRepositories(Sandbox sandbox) {
        SandboxedRepository repository = new MdsCommonRepository();
        repository.registeredId = CSMdsConstants.SB_MDS_REPOS_ID;
        return Collections.singletonList(repository);
    }
}
