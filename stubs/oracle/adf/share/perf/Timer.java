// Stand-in for ADF's performance Timer: logs how long an operation took.
package oracle.adf.share.perf;

import java.util.logging.Level;

import oracle.adf.share.logging.ADFLogger;

public class Timer {
    private static final ADFLogger LOGGER = new ADFLogger("oracle.adf.share.perf");

    private final Level level;
    private final String name;

    private Timer(Level level, String name) {
        this.level = level;
        this.name = name;
    }

    public static Timer createTimer(Level level, String path, String operation, String description) {
        return new Timer(level, path + "/" + operation + " (" + description + ")");
    }

    public TimerToken startWithToken() {
        return new TimerToken();
    }

    public void stopWithToken(TimerToken token) {
        LOGGER.logp(level, Timer.class.getName(), "stopWithToken", name + ": " + token.elapsedMillis() + " ms");
    }

    public void cleanupWithToken(TimerToken token) {
        if (token != null && !token.stopped()) {
            LOGGER.logp(level, Timer.class.getName(), "cleanupWithToken",
                        name + ": ended without a stop after " + token.elapsedMillis() + " ms");
        }
    }
}
