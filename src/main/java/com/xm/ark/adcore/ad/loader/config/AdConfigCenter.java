/*
 * Fetches a position's config string from the config server and parses it as JSON on every call,
 * keeping no copy. configEnabled turns true after the first successful parse, and nothing here
 * resets it.
 */
package com.xm.ark.adcore.ad.loader.config;

import com.xm.ark.standin.ConfigServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置中心：从配置服务取广告位的分层配置
 */
public final class AdConfigCenter {
    private static final AdConfigCenter INSTANCE = new AdConfigCenter();
    private volatile boolean configEnabled;

    public static AdConfigCenter getInstance() {
        return INSTANCE;
    }

    /** 已取到过配置 */
    public boolean isConfigEnabled() {
        return configEnabled;
    }

    /** 广告位的配置，服务没有该广告位时为 null */
    public JSONObject getPositionConfig(String positionId) {
        String data = ConfigServer.fetch(positionId);
        // Missing data and unparsable JSON both return null, so callers cannot tell the two apart.
        if (data == null) {
            return null;
        }
        try {
            JSONObject config = new JSONObject(data);
            configEnabled = true;
            return config;
        } catch (JSONException e) {
            return null;
        }
    }
}
