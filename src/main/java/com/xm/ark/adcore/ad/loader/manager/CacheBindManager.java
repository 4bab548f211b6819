/*
 * Pairs a source key and a base price with the strategy currently held in AutoStrategyCache. The
 * binding keeps that config object, so a strategy delivered later does not alter existing
 * bindings. AutoStrategyMatcher and AdLoader.appendAutoStrategyStatistics read it.
 */
package com.xm.ark.adcore.ad.loader.manager;

import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.loader.cache.AutoStrategyCache;

/**
 * 把已下发的自动策略绑定到一个基准价格上
 */
public final class CacheBindManager {

    private CacheBindManager() {
    }

    /**
     * @return 没有策略时为 null
     */
    public static CacheBinding bind(String sourceKey, double price, String tag) {
        // Read once, so the null check and the binding see the same config.
        AutoStrategyConfig strategy = AutoStrategyCache.getStrategyConfig();
        return strategy == null ? null : new CacheBinding(sourceKey, price, strategy);
    }

    public static final class CacheBinding {
        public final String sourceKey;
        public final double price; // 价格区间以此为基准
        public final AutoStrategyConfig strategy;

        CacheBinding(String sourceKey, double price, AutoStrategyConfig strategy) {
            this.sourceKey = sourceKey;
            this.price = price;
            this.strategy = strategy;
        }

        public String getStrategyId() {
            // The constructor is package-private and bind passes only a non-null strategy, so this
            // read always has a config.
            return strategy.getId();
        }
    }
}
