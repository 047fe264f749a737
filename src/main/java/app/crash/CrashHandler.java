/*
 * Chains itself in front of the uncaught-exception handler that is the default when it is built.
 * It prints the class of its context and the stack trace to standard error, then passes the same
 * thread and throwable to that earlier handler.
 */
package app.crash;

import android.content.Context;

/**
 * Prints an uncaught exception with the screen it happened on, then hands it to the handler that
 * was installed before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context;
        // This is read once, at construction, so the chain points to whatever handler was the
        // default at that moment. Any handler installed later is not reached from here.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        System.err.println("Uncaught exception on " + context.getClass().getName());
        throwable.printStackTrace();
        // Without an earlier handler the exception is only printed, and nothing else runs for it
        // here.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
