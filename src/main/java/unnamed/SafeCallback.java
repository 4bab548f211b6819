/*
 * Wraps a result callback so that each result reaches it on the main thread, at once when already
 * there, otherwise posted.
 */
package unnamed;

import com.xm.ark.adcore.core.ResultCallback;
import com.xm.ark.base.utils.thread.ThreadUtils;

/**
 * 在主线程回调结果
 */
public class SafeCallback<T> implements ResultCallback<T> {
    private final ResultCallback<T> callback;

    public SafeCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(T result) {
        ThreadUtils.runInUIThread(() -> callback.onResult(result));
    }
}
