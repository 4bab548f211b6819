/*
 * A waterfall layer configured from one layer's JSON: the timeout defaults to 3000, auto strategy
 * to false and strategy type to 0. It reports a pending load while the inherited finished flag is
 * unset.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 瀑布流分层：超时与自动策略取自该层配置
 */
public class WaterfallStratifyGroup extends CascadeAdLoader {

    public WaterfallStratifyGroup(StratifyGroupBuilder builder, JSONObject layer) {
        super(builder);
        timeoutMillis = layer.optLong("timeout", 3000);
        autoStrategy = layer.optBoolean("autoStrategy");
        strategyType = layer.optInt("strategyType");
    }

    @Override
    public void showAd(Activity activity, int posId) {
        showCurrentLoader(activity);
    }

    @Override
    public boolean hasPendingLoad() {
        return !finished;
    }
}
