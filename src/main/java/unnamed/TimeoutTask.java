/*
 * Delivers only the first of either a real result or a fallback posted on the main looper after
 * the timeout, then runs the completion hook if one was set before that moment.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.xm.ark.adcore.core.ResultCallback;

/**
 * 等待一个结果，超时则以 fallback 作为结果；只回调一次，回调后执行 onComplete
 */
public class TimeoutTask<T> implements ResultCallback<T> {
    private final ResultCallback<T> callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable onComplete;
    private boolean done;

    public TimeoutTask(ResultCallback<T> callback, int timeoutSeconds, T fallback) {
        this.callback = callback;
        // timeoutSeconds 3 posts the fallback at 3000 ms; the long multiply keeps large values
        // from overflowing int.
        handler.postDelayed(() -> onResult(fallback), timeoutSeconds * 1000L);
    }

    public void setOnComplete(Runnable onComplete) {
        this.onComplete = onComplete;
    }

    @Override
    public void onResult(T result) {
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
        }
        // Cancels the pending fallback post; the done flag alone would also drop it.
        handler.removeCallbacksAndMessages(null);
        callback.onResult(result);
        if (onComplete != null) {
            onComplete.run();
        }
    }
}
