/*
 * Base class for one ad source's request. It keeps the source's JSON config, its load and show
 * state, and prev/next links that chain loaders inside a stratify group. A subclass runs load()
 * and reports through onAdResult, which records the outcome and forwards this loader to its parent
 * group according to mode. show() marks the loader as shown before handing off to showAd; from
 * then on getSucceedLoader returns null, so the finder and the cache pool stop offering it.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;

import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.loader.manager.CacheBindManager;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.bean.StatisticsAdBean;

import org.json.JSONObject;

import java.util.UUID;

/**
 * 一个广告源的加载器：分层组以双向链表串起本组的 AdLoader。
 * 广告网络的适配器继承它，实现请求、展示和竞价通知。
 */
public abstract class AdLoader {
    public static final int STRATIFY_WATERFALL = 0;
    public static final int STRATIFY_BIDDING = 1;

    /**
     * Set together with mHasLoadResult by onAdResult; it stays false until a result arrives.
     */
    public boolean loadSucceed;
    public boolean mHasLoadResult;
    public boolean hasCallBackADLoadORADFailed;
    /**
     * A price reported at runtime, e.g. by an S2S bid; while it is null, getEcpm falls back to the
     * configured value.
     */
    public Double curADSourceEcpmPrice;
    public String positionId; // 广告源ID
    public StatisticsAdBean mStatisticsAdBean;

    protected final JSONObject config; // 广告源配置
    private final AdWorker targetWorker;
    private final AdSource source;
    private final int stratifyType;
    /**
     * Unique per loader. sourceSessionId is instead shared by all loaders created in one
     * AdWorker.load call, which is how AdLoaderFinder tells load runs apart.
     */
    private final String sessionId = UUID.randomUUID().toString();
    private final String sourceSessionId;
    private int index;
    private AdLoader nextLoader;
    private AdLoader preLoader;
    private AdLoaderStratifyGroup parentGroup;
    private boolean parentHasProcess;
    private boolean hasTransferShow;

    protected AdLoader(AdWorker worker, String sourceSessionId, JSONObject config, int stratifyType) {
        this.targetWorker = worker;
        this.sourceSessionId = sourceSessionId;
        this.config = config;
        this.stratifyType = stratifyType;
        positionId = config.optString("id");
        source = new AdSource(config.optString("network"));
        // Runs while curADSourceEcpmPrice is still null, so with this class's getEcpm the bean
        // records the configured ecpm, or 0 when there is none.
        mStatisticsAdBean = new StatisticsAdBean(sessionId, worker.getCachePositionId(), positionId, getEcpm());
    }

    public abstract void load();

    /** 展示广告，展示过的广告不再交给别的分组或缓存 */
    public void show(Activity activity) {
        // Set before showAd runs, so that even during the show call getSucceedLoader and the cache
        // pool treat this loader as shown.
        hasTransferShow = true;
        showAd(activity);
    }

    protected abstract void showAd(Activity activity);

    public abstract void biddingECPMWin(AdLoader secondLoader);

    public abstract void biddingECPMLoss(AdLoader winLoader);

    /** 网络的请求结果，经所属分组的 postFailureToUi / postBidFailureToUi 交给分组 */
    protected void onAdResult(boolean succeed) {
        // Both outcomes go to the group. After disconnect the parent group is null, and the result
        // is then only recorded here.
        mHasLoadResult = true;
        loadSucceed = succeed;
        if (parentGroup == null) {
            return;
        }
        if (isBiddingMode()) {
            parentGroup.postBidFailureToUi(this);
        } else {
            parentGroup.postFailureToUi(this);
        }
    }

    public String getPositionId() {
        return positionId;
    }

    public double getEcpm() {
        // E.g. a config ecpm of 12.5 and a reported price of 15.0 give 15.0; with neither present
        // the result is 0.
        return curADSourceEcpmPrice != null ? curADSourceEcpmPrice : config.optDouble("ecpm", 0);
    }

    public double getEcpmByProperty() {
        return getEcpm();
    }

    public void setCurADSourceEcpmPrice(Double price) {
        curADSourceEcpmPrice = price;
    }

    public long getWeight() {
        return config.optLong("weight");
    }

    public int getPriority() {
        return config.optInt("priority");
    }

    public int getIndex() {
        return index;
    }

    public void setCurrentIndex(int index) {
        this.index = index;
    }

    public AdLoader getNextLoader() {
        return nextLoader;
    }

    public void setNextLoader(AdLoader nextLoader) {
        this.nextLoader = nextLoader;
    }

    public AdLoader getPreLoader() {
        return preLoader;
    }

    public void setPreLoader(AdLoader preLoader) {
        this.preLoader = preLoader;
    }

    public AdLoaderStratifyGroup getParentAdLoaderStratifyGroup() {
        return parentGroup;
    }

    public void setParentAdLoaderStratifyGroup(AdLoaderStratifyGroup parentGroup) {
        this.parentGroup = parentGroup;
    }

    /**
     * A one-way flag for groups; nothing here clears it.
     */
    public void markParentHasProcess() {
        parentHasProcess = true;
    }

    public boolean isParentHasProcess() {
        return parentHasProcess;
    }

    public boolean isBiddingMode() {
        return stratifyType == STRATIFY_BIDDING;
    }

    public boolean isBiddingModeS2s() {
        return false;
    }

    public boolean isBiddingStatusS2sGetPriceSuccess() {
        return false;
    }

    public boolean isMultilevelMode() {
        return config.optBoolean("multilevel");
    }

    public AdSource getSource() {
        return source;
    }

    public AdWorker getTargetWorker() {
        return targetWorker;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSourceSessionId() {
        return sourceSessionId;
    }

    public String getSceneAdId() {
        return targetWorker.getCachePositionId();
    }

    public int getPositionType() {
        return config.optInt("positionType");
    }

    public StatisticsAdBean getStatisticsAdBean() {
        return mStatisticsAdBean;
    }

    /** 已加载成功且未展示时返回自身 */
    public AdLoader getSucceedLoader() {
        // Null before a successful load and again after show().
        return loadSucceed && !hasTransferShow ? this : null;
    }

    /** 同上，S2S 竞价已出价但素材未到时也返回自身 */
    public AdLoader getSucceedLoaderConsiderS2S() {
        // The base class answers false to both S2S checks, so here this equals getSucceedLoader;
        // S2sLoader overrides them so that it returns itself once a price has arrived.
        return isBiddingModeS2s() && isBiddingStatusS2sGetPriceSuccess() ? this : getSucceedLoader();
    }

    public boolean isHasTransferShow() {
        return hasTransferShow;
    }

    public void appendAutoStrategyStatistics(CacheBindManager.CacheBinding binding, AutoStrategyConfig.EcpmGapRange range) {
        // Precondition: binding is non-null, because its strategy id is read. This appends e.g.
        // "p1 strategy s1 in -2.0..3.0", or "p1 strategy s1 skipped" when range is null.
        targetWorker.appendDebugInfo(positionId + " strategy " + binding.getStrategyId()
                + (range == null ? " skipped" : " in " + range.getEcpmGapLow() + ".." + range.getEcpmGapHigh()));
    }

    /** 断开与链表及分组的连接 */
    public void disconnect() {
        // Only this node's fields are cleared; neighbors still point at it, so a caller removing
        // it from a chain must relink them.
        preLoader = null;
        nextLoader = null;
        parentGroup = null;
    }

    public void destroy() {
        // In this class, teardown amounts to disconnect.
        disconnect();
    }
}
