package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.core.AdWorker;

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

    @Override
    public boolean isBiddingModeS2s() {
        return true;
    }

    @Override
    public boolean isBiddingStatusS2sGetPriceSuccess() {
        return priceSuccess;
    }
}
