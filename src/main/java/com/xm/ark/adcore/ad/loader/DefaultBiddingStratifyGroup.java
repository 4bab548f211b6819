/*
 * A bidding layer configured from one layer's JSON: the bidding and stratify flags default to
 * false, and the load delay defaults to 1000. After a winner is chosen, it pools the compared
 * parent-layer ad if that ad is still loaded and unshown. Its loadNextGroup step only reports the
 * group id to the worker.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 竞价分层：enableBidding、enableStratify、loadDelay 取自该层配置
 */
public class DefaultBiddingStratifyGroup extends BiddingStratifyGroup {

    public DefaultBiddingStratifyGroup(StratifyGroupBuilder builder, JSONObject layer) {
        super(builder);
        biddingEnabled = layer.optBoolean("enableBidding");
        enableStratify = layer.optBoolean("enableStratify");
        loadDelay = layer.optLong("loadDelay", 1000);
    }

    /**
     * 本组选定胜出者后，与之比价的父分层广告仍可展示，放入缓存
     */
    @Override
    protected void onLoaderPair(AdLoader oneSideLoader, AdLoader topLoader) {
        // Skipped when both sides are the same loader, so the winner itself is not pooled here.
        if (topLoader != null && topLoader != oneSideLoader && topLoader.getSucceedLoader() != null) {
            cacheLoader(positionId, topLoader);
        }
    }

    @Override
    public void showAd(Activity activity, int posId) {
        showCurrentLoader(activity);
    }

    @Override
    protected void loadNextGroup() {
        getWorker().onLoadFinished(groupId);
    }

    @Override
    public boolean hasPendingLoad() {
        return !loading;
    }
}
