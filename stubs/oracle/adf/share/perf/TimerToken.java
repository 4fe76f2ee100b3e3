// Stand-in for ADF's TimerToken: the start of one timed run.
package oracle.adf.share.perf;

public class TimerToken {
    private final long start = System.nanoTime();
    private long stop = -1;

    long elapsedMillis() {
        stop = System.nanoTime();
        return (stop - start) / 1000000;
    }

    boolean stopped() {
        return stop >= 0;
    }
}
