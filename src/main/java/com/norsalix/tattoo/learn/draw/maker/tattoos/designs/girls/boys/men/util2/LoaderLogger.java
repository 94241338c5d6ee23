/*
 * Writes log lines under the image loader library's tag. Nothing is written while loggingEnabled
 * is false, and debug lines are written only when debugEnabled is set. Both flags are volatile, so
 * a change made on one thread is seen by the threads that log.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util2;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class LoaderLogger {

    private static volatile boolean debugEnabled;
    private static volatile boolean loggingEnabled = true;

    public static void setDebugEnabled(boolean debugEnabled) {
        LoaderLogger.debugEnabled = debugEnabled;
    }

    public static void debug(String message, Object... args) {
        if (debugEnabled) {
            log(Log.DEBUG, null, message, args);
        }
    }

    public static void info(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void logThrowable(Throwable throwable) {
        log(Log.ERROR, throwable, null);
    }

    public static void error(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    private static void log(int priority, Throwable throwable, String message, Object... args) {
        if (!loggingEnabled) return;
        // Formatting runs only when arguments are given, so a message containing '%' with no
        // arguments is printed as it is.
        if (args.length > 0) message = String.format(message, args);

        if (throwable != null) {
            if (message == null) {
                message = throwable.getMessage();
            }
            // When a throwable is given, its own message replaces a missing one, and the stack
            // trace follows on a new line.
            message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(throwable));
        }
        Log.println(priority, ImageLoader.TAG, message);
    }

}
