// Stand-in for ADF's unified sandbox SandboxUtil: the MDS sandbox that a unified sandbox's MDS repository branch names.
package oracle.adf.unifiedsandbox.util;

import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adfinternal.customizationset.mds.CSMdsConstants;

public class SandboxUtil {
    /** The MDS sandbox of the unified sandbox, or null where no such unified sandbox is registered. */
    public static String getMDSSandboxName(String usbId) {
        Sandbox sandbox = SandboxSupport.getInstance().getSandbox(usbId);
        return sandbox == null ? null : sandbox.getRepositoryBranchId(CSMdsConstants.SB_MDS_REPOS_ID);
    }
}
