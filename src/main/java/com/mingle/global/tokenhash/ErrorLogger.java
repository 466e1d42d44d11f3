/*
 * Writes errors at error level, handled exceptions at warning level and diagnostics at debug
 * level, under the shared tag unless the caller gives one.
 */
package com.mingle.global.tokenhash;

import android.util.Log;

/**
 * The app's error and diagnostic log, written to Android's log.
 */
public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static void logError(Throwable throwable) {
        // String.valueOf turns a null throwable into the text "null" instead of throwing.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, String.valueOf(throwable), throwable);
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * Formats in the default locale; a format that does not fit its arguments throws instead of
     * logging.
     */
    public static void logFormat(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
