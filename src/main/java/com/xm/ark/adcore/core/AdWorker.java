/*
 * The entry point for one ad position. load() fetches the position's layered config, builds one
 * stratify group per layer filled with loaders for that layer's sources, links the groups and
 * starts the first one; show() delegates to that first group. Cache queries go to the process-wide
 * AdCachePool, keyed by this worker's identity or by the cache fields of its config. Counters and
 * a debug text buffer record progress that groups and loaders report back.
 */
package com.xm.ark.adcore.core;

import android.app.Activity;
import android.content.Context;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.AdLoaderStratifyGroup;
import com.xm.ark.adcore.ad.loader.BiddingStratifyGroup;
import com.xm.ark.adcore.ad.loader.CacheEnableManager;
import com.xm.ark.adcore.ad.loader.CascadeAdLoader;
import com.xm.ark.adcore.ad.loader.DefaultBiddingStratifyGroup;
import com.xm.ark.adcore.ad.loader.StratifyGroupBuilder;
import com.xm.ark.adcore.ad.loader.WaterfallStratifyGroup;
import com.xm.ark.adcore.ad.loader.cache.AdCachePool;
import com.xm.ark.adcore.ad.loader.config.AdConfigCenter;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.standin.StandInAdLoader;
import com.xm.ark.standin.StandInS2sLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 一个广告位的加载入口：load() 按配置中心下发的分层创建分组并开始加载，show() 展示加载到的广告
 */
public class AdWorker {
    private final Context context;
    private final String positionId;
    private final AdWorkerParams params;
    private final IAdListener2 listener;
    private final String workerId = UUID.randomUUID().toString();
    /**
     * Source configs by id. Entries from earlier loads stay unless an id repeats.
     */
    private final Map<String, JSONObject> sources = new HashMap<>();
    private final StringBuilder debugInfo = new StringBuilder();
    /**
     * Starts empty, so the cache getters return their defaults before any load; it is replaced
     * only when a load finds layers.
     */
    private JSONObject config = new JSONObject();
    private String sessionId;
    private AdLoaderStratifyGroup firstGroup;
    private int requestCount;
    private int loadedCount;

    public AdWorker(Context context, String positionId, AdWorkerParams params, IAdListener2 listener) {
        this.context = context;
        this.positionId = positionId;
        this.params = params;
        this.listener = listener;
    }

    /**
     * 每层建一个分组：瀑布流各层依次串起，竞价层以首个瀑布流层为父分层；从竞价层（没有时从首层）开始加载
     */
    public void load() {
        JSONObject positionConfig = AdConfigCenter.getInstance().getPositionConfig(positionId);
        JSONArray layers = positionConfig == null ? null : positionConfig.optJSONArray("layers");
        // A missing config or an empty layer list fails at once and keeps the previous config,
        // session and groups.
        if (layers == null || layers.length() == 0) {
            listener.onAdFailed(positionId);
            return;
        }
        config = positionConfig;
        // A new session for each successful load. Every loader created below carries it, and
        // AdLoaderFinder uses it to separate runs.
        sessionId = UUID.randomUUID().toString();
        if (config.has("sharedCache")) {
            // Only an explicit key overrides the shared-cache switch; otherwise the last stored
            // value stays.
            CacheEnableManager.getInstance().setEnabled(positionId, config.optBoolean("sharedCache"));
        }
        CascadeAdLoader head = null;
        CascadeAdLoader tail = null;
        BiddingStratifyGroup bidding = null;
        for (int i = 0; i < layers.length(); i++) {
            JSONObject layer = layers.optJSONObject(i);
            // Any type other than "bidding", including a missing one, builds a waterfall layer.
            boolean isBidding = "bidding".equals(layer.optString("type"));
            int stratifyType = isBidding ? AdLoader.STRATIFY_BIDDING : AdLoader.STRATIFY_WATERFALL;
            StratifyGroupBuilder builder = new StratifyGroupBuilder(this, context, params, listener, positionId,
                    sessionId, i, stratifyType, positionId, false);
            AdLoaderStratifyGroup group;
            if (isBidding) {
                // With several bidding layers, only the last is kept in bidding.
                group = bidding = new DefaultBiddingStratifyGroup(builder, layer);
            } else {
                CascadeAdLoader waterfall = new WaterfallStratifyGroup(builder, layer);
                if (tail == null) {
                    head = waterfall;
                } else {
                    // Waterfall layers chain in config order; e.g. layers waterfall, bidding,
                    // waterfall link group 0 to group 2, and group 1 is the bidding layer.
                    tail.setNextGroup(waterfall);
                }
                group = tail = waterfall;
            }
            JSONArray list = layer.optJSONArray("sources");
            for (int j = 0; list != null && j < list.length(); j++) {
                JSONObject source = list.optJSONObject(j);
                // Stored before createLoader, which looks the source up by id.
                sources.put(source.optString("id"), source);
                group.addLoader(createLoader(source.optString("id"), positionId, stratifyType));
            }
        }
        if (bidding != null && head != null) {
            // The bidding layer is wired only to the first waterfall group, both as its controller
            // and as an observer of it.
            bidding.setController(head);
            head.addObserver(bidding);
        }
        // Not null here: the loop ran at least once, and each layer set either bidding or head.
        firstGroup = bidding != null ? bidding : head;
        firstGroup.setStartTime(System.currentTimeMillis());
        firstGroup.startLoading();
    }

    /** 由加载到的分组展示当前广告源；没有时回调 onAdShowFailed */
    public void show(Activity activity) {
        // firstGroup stays null until a load finds layers.
        if (firstGroup == null) {
            listener.onAdShowFailed(new ErrorInfo(ErrorInfo.NO_AD, positionId));
            return;
        }
        firstGroup.showAd(activity, 0);
    }

    /** 为广告源创建其广告网络的加载器 */
    public AdLoader createLoader(String sourceKey, String positionId, int stratifyType) {
        // Only ids stored by load are known; any other id returns null.
        JSONObject source = sources.get(sourceKey);
        if (source == null) {
            return null;
        }
        // Each loader gets the worker's current session, so this belongs after load has set it.
        return source.optBoolean("s2s") ? new StandInS2sLoader(this, sessionId, source, stratifyType)
                : new StandInAdLoader(this, sessionId, source, stratifyType);
    }

    public String getWorkerId() {
        return workerId;
    }

    public String getTag() {
        return positionId;
    }

    public AdLoaderStratifyGroup getFirstGroup() {
        return firstGroup;
    }

    /** 本 worker 放入缓存池、仍可展示的广告 */
    public AdLoader getCurrentLoader(boolean updateBidInfo) {
        // Considers only pooled loaders whose target worker is this instance, returning the
        // highest ecpm without removing it.
        return AdCachePool.getInstance().peekOwnLoader(this);
    }

    public void cacheLoader(String codeId, AdLoader loader) {
        AdCachePool.getInstance().putLoader(loader);
    }

    public void clearCache(String positionId) {
        // Removes every pooled loader owned by this worker.
        AdCachePool.getInstance().removeOwnLoaders(this);
    }

    public boolean hasCache(String positionId) {
        return getCurrentLoader(false) != null;
    }

    public boolean isCacheSupported() {
        // Defaults to true when the config lacks "cache".
        return config.optBoolean("cache", true);
    }

    public String getCacheScope() {
        return config.optString("cacheScope");
    }

    public String getCachePositionId() {
        return positionId;
    }

    public String getCacheExtra() {
        return config.optString("cacheExtra");
    }

    public String getSharedCacheKey() {
        // Null rather than empty when absent, so pollSharedLoader matches nothing for this worker.
        return config.optString("sharedCacheKey", null);
    }

    public boolean hasFloorPrice() {
        return config.has("floorPrice");
    }

    public Double getFloorPrice() {
        // A non-numeric floorPrice yields NaN; a missing one yields null.
        return hasFloorPrice() ? config.optDouble("floorPrice") : null;
    }

    public void onLoaderCached(String sessionId, AdLoader loader) {
        appendDebugInfo(loader.getPositionId() + " cached");
    }

    public void onLoaderRequested(int groupId) {
        requestCount++;
    }

    public void onGroupLoaded(String positionId) {
        loadedCount++;
    }

    public void onLoadFinished(int groupId) {
        appendDebugInfo("group " + groupId + " finished");
    }

    public void appendDebugInfo(String info) {
        debugInfo.append(info).append('\n');
    }

    public String getLoadInfo() {
        // E.g. "requested 3, loaded 1"; the counters grow across loads and nothing resets them.
        return "requested " + requestCount + ", loaded " + loadedCount;
    }
}
