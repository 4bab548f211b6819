/*
 * Reports an ad source request's status by writing the status, the bean's string form and a
 * message to the debug log.
 */
package unnamed;

import android.util.Log;

import com.xm.ark.adcore.core.bean.StatisticsAdBean;

/**
 * 上报广告源请求的状态
 */
public final class StatisticsHelper {
    private static final String TAG = "Statistics";

    private StatisticsHelper() {
    }

    public static void reportStatus(StatisticsAdBean bean, int status, String message) {
        Log.d(TAG, status + " " + bean + " " + message);
    }
}
