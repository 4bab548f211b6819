/*
 * Logs each reported error as a warning under one tag, as "type: message".
 */
package unnamed;

import android.util.Log;

/**
 * 上报异常日志
 */
public final class LogReporter {
    private static final String TAG = "LogReporter";

    private LogReporter() {
    }

    public static void report(int type, String message) {
        Log.w(TAG, type + ": " + message);
    }
}
