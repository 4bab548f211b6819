/*
 * Gives the default shared-cache switch, which is false for any position id.
 */
package com.xm.ark.adcore.ad.loader.cache;

/**
 * 广告位未单独设置时，共享缓存池默认关闭
 */
public final class CacheDefaults {

    private CacheDefaults() {
    }

    public static boolean defaultFor(String positionId) {
        return false;
    }
}
