package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used by every screen; a null message is logged as "null".
 */
public class Logger {

    /**
     * Only logException uses this fixed tag; the other methods take the caller's tag.
     */
    private static final String TAG = "TattooDesigns";

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        // String.valueOf keeps a null throwable from throwing here.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
