// Stand-in for Oracle Metadata Services' TransferListener: what a client of an LCM transfer is told, and may change, of it.
package oracle.mds.transfer;

import java.util.List;

public abstract class TransferListener {
    public abstract void initOperation(TransferContext transferContext, TransferUnitList filteredTransferUnitList);

    /** Units of the selection that the transfer leaves out; may be null. */
    public abstract TransferUnitList getTransferUnitsNotToProcess();

    /** Units that the transfer takes besides its selection; may be null. */
    public abstract TransferUnitList getAdditionalTransferUnitsToProcess();

    public abstract void postOperation(TransferContext transferContext, TransferUnitList curListenerDocsTransferred,
                                       List cumTransferUnitResultList);

    public abstract void postCommit(TransferContext transferContext, TransferUnitList curListenerDocsTransferred,
                                    List cumTransferUnitResultList);

    public abstract void rollback(TransferContext transferContext, TransferUnitList curListenerDocsTransferred,
                                  List cumTransferUnitResultList);
}
