/*
 * Finds the first ecpm gap range, in config order, that contains an ecpm relative to a binding's
 * base price.
 */
package com.xm.ark.adcore.ad.loader.manager;

import com.xm.ark.adcore.ad.data.AutoStrategyConfig;

/**
 * 按绑定的策略找出 ecpm 所在的价格区间
 */
public final class AutoStrategyMatcher {

    private AutoStrategyMatcher() {
    }

    /**
     * 区间为 [基准价 + low, 基准价 + high)
     *
     * @return 不在任何区间内时为 null
     */
    public static AutoStrategyConfig.EcpmGapRange findGapRange(double ecpm, CacheBindManager.CacheBinding binding) {
        for (AutoStrategyConfig.EcpmGapRange range : binding.strategy.getEcpmGapRanges()) {
            // E.g. with base 10, low -2 and high 3, the range accepts 8 up to but not including
            // 13; when ranges overlap, the earlier one wins.
            if (ecpm >= binding.price + range.getEcpmGapLow() && ecpm < binding.price + range.getEcpmGapHigh()) {
                return range;
            }
        }
        return null;
    }
}
