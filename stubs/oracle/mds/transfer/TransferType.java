// Stand-in for Oracle Metadata Services' TransferType: the direction of an LCM transfer.
package oracle.mds.transfer;

public enum TransferType {
    EXPORT, IMPORT
}
