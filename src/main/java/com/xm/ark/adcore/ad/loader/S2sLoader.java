/*
 * A loader for server-side bidding that works in two steps: a subclass first reports a price
 * through onPriceResult, then loadMaterial fetches the creative. The price step sets the runtime
 * ecpm and the S2S status, which lets getSucceedLoaderConsiderS2S return this loader before any
 * load result.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.utils.thread.ThreadUtils;

import org.json.JSONObject;

/**
 * 服务端竞价（S2S）的加载器：先回报价格，胜出后再请求素材
 */
public abstract class S2sLoader extends AdLoader {
    protected boolean priceSuccess; // 已回报价格

    protected S2sLoader(AdWorker worker, String sourceSessionId, JSONObject config, int stratifyType) {
        super(worker, sourceSessionId, config, stratifyType);
    }

    public abstract void loadMaterial();

    /** 回报价格：交给所属竞价分组的 onLoaderProcessed，不算作加载结果 */
    protected void onPriceResult(double price) {
        curADSourceEcpmPrice = price;
        priceSuccess = true;
        // Only bidding groups are notified; under any other parent, or none, the price is stored
        // without a callback.
        AdLoaderStratifyGroup group = getParentAdLoaderStratifyGroup();
        if (group instanceof BiddingStratifyGroup) {
            // Posted to the UI thread. The group is captured now, so a later disconnect does not
            // stop this call.
            ThreadUtils.runInUIThread(() -> ((BiddingStratifyGroup) group).onLoaderProcessed(this), false);
        }
    }

    @Override
    public boolean isBiddingModeS2s() {
        return true;
    }

    @Override
    public boolean isBiddingStatusS2sGetPriceSuccess() {
        return priceSuccess;
    }
}
