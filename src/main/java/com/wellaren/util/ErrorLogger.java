/*
 * Sends a throwable and its stack trace to the error log under the tag ErrorLogger; a null message
 * is logged as "null".
 */
package com.wellaren.util;

import android.util.Log;

/** Logs an error that the app recovers from. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(final Throwable ex) {
        Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
    }
}
