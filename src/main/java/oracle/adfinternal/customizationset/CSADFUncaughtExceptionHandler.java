/*
 * Logs an exception that ends a thread as a severe entry in the migrator logger, recording the
 * thread name and localized message.
 */
package oracle.adfinternal.customizationset;

import oracle.adf.share.customizationset.util.CSMigratorUtil;

public class CSADFUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Only the localized message is recorded, not the stack trace.
        CSMigratorUtil.getADFLogger().severe(CSADFUncaughtExceptionHandler.class.getName(),
                                     "uncaughtException",                
                                     "Exception in thread: " + t.getName() + 
                                     "Message: " + e.getLocalizedMessage());
    }

}
