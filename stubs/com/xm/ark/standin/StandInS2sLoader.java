package com.xm.ark.standin;

import android.app.Activity;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.S2sLoader;
import com.xm.ark.adcore.core.AdWorker;

import org.json.JSONObject;

/**
 * Stand-in for an outside server-to-server bidder (not rebuilt here): load() answers the source's "bid"
 * as its price after "delay" ms (no bid: a refusal); loadMaterial() delivers the ad while the source's
 * "inventory" holds one, and otherwise never answers. Records like {@link StandInAdLoader}.
 */
public class StandInS2sLoader extends S2sLoader {

    public StandInS2sLoader(AdWorker worker, String sourceSessionId, JSONObject config, int stratifyType) {
        super(worker, sourceSessionId, config, stratifyType);
    }

    @Override
    public void load() {
        StandInAdLoader.REQUESTED.add(positionId);
        StandInAdLoader.later(config, () -> {
            if (config.has("bid")) {
                onPriceResult(StandInAdLoader.price(config));
            } else {
                onAdResult(false);
            }
        });
    }

    @Override
    public void loadMaterial() {
        StandInAdLoader.later(config, () -> {
            if (StandInAdLoader.takeFromInventory(config)) {
                onAdResult(true);
            }
        });
    }

    @Override
    protected void showAd(Activity activity) {
        StandInAdLoader.SHOWN.add(positionId);
    }

    @Override
    public void biddingECPMWin(AdLoader secondLoader) {
        StandInAdLoader.NOTICES.add(positionId + " win");
    }

    @Override
    public void biddingECPMLoss(AdLoader winLoader) {
        StandInAdLoader.NOTICES.add(positionId + " loss");
    }
}
