/*
 * A process-wide list of loaded ad loaders, searched through the cache fields of each loader's
 * owning AdWorker. Each lookup first drops loaders already shown, then picks the matching loader
 * with the highest ecpm; poll variants also remove it, while peek variants leave it in place.
 * getInstance and getSharedPool return the same object, so shared and per-position lookups compete
 * for the same ads.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.core.AdWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * 已加载未展示的广告缓存池：按所属 worker 的缓存键取用，价格高的先出；展示过的广告不再交出
 */
public final class AdCachePool {
    private static final AdCachePool INSTANCE = new AdCachePool();
    /**
     * Guarded by the instance lock; find is reached only through synchronized methods.
     */
    private final List<AdLoader> loaders = new ArrayList<>();

    public static AdCachePool getInstance() {
        return INSTANCE;
    }

    /** 共享池：按共享键跨广告位取用，与缓存池是同一批广告 */
    public static AdCachePool getSharedPool() {
        return INSTANCE;
    }

    public synchronized void putLoader(AdLoader loader) {
        // Duplicates by equals are skipped, so caching the same loader twice keeps one entry.
        if (!loaders.contains(loader)) {
            loaders.add(loader);
        }
    }

    public synchronized AdLoader peekLoader(String scope, String positionId, String extra) {
        return find(worker -> matches(worker, scope, positionId, extra), false);
    }

    public synchronized AdLoader pollLoader(String scope, String positionId, String extra) {
        return find(worker -> matches(worker, scope, positionId, extra), true);
    }

    public synchronized AdLoader pollSharedLoader(String sharedKey) {
        // A null key matches nothing, not even workers whose key is also null.
        return find(worker -> sharedKey != null && sharedKey.equals(worker.getSharedCacheKey()), true);
    }

    /** worker 自己放入的广告 */
    public synchronized AdLoader peekOwnLoader(AdWorker owner) {
        return find(worker -> worker == owner, false);
    }

    public synchronized void removeOwnLoaders(AdWorker owner) {
        loaders.removeIf(loader -> loader.getTargetWorker() == owner);
    }

    private static boolean matches(AdWorker worker, String scope, String positionId, String extra) {
        // scope, positionId and extra must be non-null. A worker without cacheScope or cacheExtra
        // reports the empty string, which matches an empty argument.
        return scope.equals(worker.getCacheScope()) && positionId.equals(worker.getCachePositionId())
                && extra.equals(worker.getCacheExtra());
    }

    private AdLoader find(Predicate<AdWorker> owner, boolean remove) {
        // Purging first keeps shown ads from being peeked, polled or compared.
        loaders.removeIf(AdLoader::isHasTransferShow);
        AdLoader best = null;
        for (AdLoader loader : loaders) {
            // The strict comparison keeps the earliest-added loader on a tie; e.g. ecpms 5, 8, 8
            // select the first 8.
            if (owner.test(loader.getTargetWorker()) && (best == null || loader.getEcpm() > best.getEcpm())) {
                best = loader;
            }
        }
        if (remove) {
            // When nothing matched, best is null and this removes nothing.
            loaders.remove(best);
        }
        return best;
    }
}
