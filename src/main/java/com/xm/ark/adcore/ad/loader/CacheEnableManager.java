/*
 * A process-wide map from position id to a shared-cache switch. AdWorker.load writes to it when a
 * position config has a "sharedCache" key; readers supply a default for positions that were never
 * set.
 */
package com.xm.ark.adcore.ad.loader;

import java.util.HashMap;
import java.util.Map;

/**
 * 各广告位是否可用共享缓存池的开关
 */
public final class CacheEnableManager {
    private static final CacheEnableManager INSTANCE = new CacheEnableManager();
    private final Map<String, Boolean> switches = new HashMap<>();

    public static CacheEnableManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isEnabled(String positionId, boolean defaultValue) {
        // The instance lock serializes every access to the HashMap.
        Boolean enabled = switches.get(positionId);
        return enabled != null ? enabled : defaultValue;
    }

    public synchronized void setEnabled(String positionId, boolean enabled) {
        switches.put(positionId, enabled);
    }
}
