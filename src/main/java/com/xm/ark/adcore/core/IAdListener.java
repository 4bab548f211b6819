/*
 * Load-outcome callbacks; AdWorker.load passes its position id to onAdFailed when the config has
 * no layers.
 */
package com.xm.ark.adcore.core;

public interface IAdListener {
    void onAdLoaded();

    void onAdFailed(String msg);
}
