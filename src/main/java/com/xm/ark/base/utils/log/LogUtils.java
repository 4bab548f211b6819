/*
 * Reports whether debug logging is on, using Android's per-tag loggable check for one fixed tag.
 */
package com.xm.ark.base.utils.log;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "xm-ark";

    private LogUtils() {
    }

    public static boolean isLogEnable() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
