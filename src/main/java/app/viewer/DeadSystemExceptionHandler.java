/*
 * Walks the cause chain of an uncaught throwable. If any link's class name contains DeadSystem,
 * the process kills itself and exits with status 10. Otherwise the throwable goes unchanged to the
 * handler installed before this one, if there was one.
 */
package app.viewer;

import android.os.Process;

public final class DeadSystemExceptionHandler implements Thread.UncaughtExceptionHandler {

    public final Thread.UncaughtExceptionHandler previousHandler;

    public DeadSystemExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.previousHandler = uncaughtExceptionHandler;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Throwable next;
        Throwable cause = throwable;
        while (true) {
            if (cause != null) {
                // Matching a substring of the class name catches any throwable type whose name
                // contains it, at any depth of wrapping.
                if (cause.getClass().getName().contains("DeadSystem")) {
                    Process.killProcess(Process.myPid());
                    System.exit(10);
                    return;
                } else {
                    next = cause.getCause();
                    cause = next;
                }
            } else {
                break;
            }
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.previousHandler;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
