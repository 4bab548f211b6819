/*
 * Holds the ad network name read from the "network" key of a source config.
 */
package com.xm.ark.adcore.ad.loader;

/**
 * 广告源所属的广告网络
 */
public class AdSource {
    private final String sourceType;

    public AdSource(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceType() {
        return sourceType;
    }
}
