package com.xm.ark.standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.core.AdWorker;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside ad networks (they are not rebuilt here). Each request is filled while the
 * source's "inventory" in the config data holds ads, else refused; the answer comes on the main looper
 * after the source's "delay" ms. It records the sources requested, the ads shown and the bid notices.
 */
public class StandInAdLoader extends AdLoader {
    public static final List<String> REQUESTED = new ArrayList<>();
    public static final List<String> SHOWN = new ArrayList<>();
    public static final List<String> NOTICES = new ArrayList<>();
    private static final Map<String, Integer> SERVED = new HashMap<>();

    public StandInAdLoader(AdWorker worker, String sourceSessionId, JSONObject config, int stratifyType) {
        super(worker, sourceSessionId, config, stratifyType);
    }

    @Override
    public void load() {
        REQUESTED.add(positionId);
        later(config, () -> {
            boolean fill = takeFromInventory(config);
            if (fill) {
                curADSourceEcpmPrice = price(config);
            }
            onAdResult(fill);
        });
    }

    @Override
    protected void showAd(Activity activity) {
        SHOWN.add(positionId);
    }

    @Override
    public void biddingECPMWin(AdLoader secondLoader) {
        NOTICES.add(positionId + " win");
    }

    @Override
    public void biddingECPMLoss(AdLoader winLoader) {
        NOTICES.add(positionId + " loss");
    }

    static void later(JSONObject config, Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, config.optLong("delay", 100));
    }

    static synchronized boolean takeFromInventory(JSONObject config) {
        String id = config.optString("id");
        int served = SERVED.getOrDefault(id, 0);
        if (served >= config.optInt("inventory")) {
            return false;
        }
        SERVED.put(id, served + 1);
        return true;
    }

    /** 竞价源的出价，否则为配置的 ecpm */
    static double price(JSONObject config) {
        return config.optDouble("bid", config.optDouble("ecpm", 0));
    }
}
