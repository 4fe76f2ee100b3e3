// Stand-in for ADF's ADFLogger: a java.util.logging logger with ADF's calls; its level is the system property csm.log.level (WARNING unless set).
package oracle.adf.share.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ADFLogger {
    private final Logger logger;

    public ADFLogger(String name) {
        logger = Logger.getLogger(name);
        logger.setLevel(Level.parse(System.getProperty("csm.log.level", "WARNING")));
    }

    public void severe(String sourceClass, String sourceMethod, String msg) {
        logger.logp(Level.SEVERE, sourceClass, sourceMethod, msg);
    }

    public void warning(String sourceClass, String sourceMethod, String msg) {
        logger.logp(Level.WARNING, sourceClass, sourceMethod, msg);
    }

    public void info(String sourceClass, String sourceMethod, String msg) {
        logger.logp(Level.INFO, sourceClass, sourceMethod, msg);
    }

    public void finest(String sourceClass, String sourceMethod, String msg) {
        logger.logp(Level.FINEST, sourceClass, sourceMethod, msg);
    }

    public void finest(String sourceClass, String msg) {
        logger.logp(Level.FINEST, sourceClass, null, msg);
    }

    public void logp(Level level, String sourceClass, String sourceMethod, String msg) {
        logger.logp(level, sourceClass, sourceMethod, msg);
    }

    public void logp(Level level, String sourceClass, String sourceMethod, String msg, Throwable thrown) {
        logger.logp(level, sourceClass, sourceMethod, msg, thrown);
    }
}
