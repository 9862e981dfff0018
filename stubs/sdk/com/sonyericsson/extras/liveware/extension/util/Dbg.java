/*
 * Stand-in for the watch SDK library, which no registry serves: its debug log helper.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.util.Log;

public final class Dbg {

    private static final String LOG_TAG = "ExtensionSdk";

    public static void d(final String message) {
        Log.d(LOG_TAG, message);
    }

    public static void e(final String message, final Throwable throwable) {
        Log.e(LOG_TAG, message, throwable);
    }

    private Dbg() {
    }
}
