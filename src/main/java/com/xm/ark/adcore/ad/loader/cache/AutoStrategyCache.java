/*
 * Holds the latest delivered auto strategy in a volatile static field. AutoStrategyController
 * writes it and CacheBindManager.bind reads it; it stays null until the first delivery.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.data.AutoStrategyConfig;

/**
 * 已下发的自动策略
 */
public final class AutoStrategyCache {
    private static volatile AutoStrategyConfig strategyConfig;

    private AutoStrategyCache() {
    }

    public static AutoStrategyConfig getStrategyConfig() {
        return strategyConfig;
    }

    public static void setStrategyConfig(AutoStrategyConfig config) {
        strategyConfig = config;
    }
}
