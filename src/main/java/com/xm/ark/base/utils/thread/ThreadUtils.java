/*
 * Runs a task on the Android main thread, either at once when the caller is already on it or by
 * posting to the main looper.
 */
package com.xm.ark.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void runInUIThread(Runnable runnable) {
        runInUIThread(runnable, true);
    }

    /**
     * @param runNowOnUiThread 已在主线程时直接执行；为 false 时总是投递到主线程队列
     */
    public static void runInUIThread(Runnable runnable, boolean runNowOnUiThread) {
        if (runNowOnUiThread && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Posting defers the task until the main looper reaches it, after work already queued.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
