// Stand-in for Oracle Metadata Services' TransferContext: the kind of a transfer and, on import, the session that receives it.
package oracle.mds.transfer;

import oracle.mds.core.MDSSession;

public class TransferContext {
    private final TransferType transferType;
    private final MDSSession targetSession;

    public TransferContext(TransferType transferType, MDSSession targetSession) {
        this.transferType = transferType;
        this.targetSession = targetSession;
    }

    public TransferType getTransferType() {
        return transferType;
    }

    public MDSSession getTargetMDSSession() {
        return targetSession;
    }
}
