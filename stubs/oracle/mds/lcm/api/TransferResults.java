// Stand-in for Oracle Metadata Services' LCM TransferResults: what a transfer moved, deleted and failed to move.
package oracle.mds.lcm.api;

import java.util.List;

public class TransferResults {
    private final List<String> transferred;
    private final List<String> deleted;
    private final List<String> failed;

    TransferResults(List<String> transferred, List<String> deleted, List<String> failed) {
        this.transferred = transferred;
        this.deleted = deleted;
        this.failed = failed;
    }

    public List<String> getFailedDocumentsList() {
        return failed;
    }

    public List<String> getSuccessAttemptedDocumentsList() {
        return transferred;
    }

    public List<String> getDeletedDocumentsList() {
        return deleted;
    }

    public String getSummaryInfo() {
        return transferred.size() + " documents transferred, " + deleted.size() + " deleted, " + failed.size()
               + " failed";
    }
}
