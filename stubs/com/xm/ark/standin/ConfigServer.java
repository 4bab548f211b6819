package com.xm.ark.standin;

import com.xm.ark.adcore.ad.controller.AutoStrategyController;
import com.xm.ark.adcore.ad.data.AutoStrategyConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the SDK's config server (outside, not rebuilt here). It serves data only: each ad
 * position's layers as JSON, from positions.json beside this file and from what publish(..) adds, and
 * the auto strategy's ecpm gap ranges, delivered to AutoStrategyController by deliverStrategy(..).
 */
public final class ConfigServer {
    private static final Map<String, String> POSITIONS = new HashMap<>();

    private ConfigServer() {
    }

    /** 广告位配置的 JSON，没有该广告位时为 null */
    public static synchronized String fetch(String positionId) {
        if (POSITIONS.isEmpty()) {
            try (InputStream in = ConfigServer.class.getResourceAsStream("positions.json")) {
                JSONObject all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (Iterator<String> ids = all.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    POSITIONS.put(id, all.getJSONObject(id).toString());
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return POSITIONS.get(positionId);
    }

    public static synchronized void publish(String positionId, String json) {
        fetch(positionId);
        POSITIONS.put(positionId, json);
    }

    public static void deliverStrategy(String json) throws JSONException {
        AutoStrategyController.getInstance().onStrategyLoaded(new AutoStrategyConfig(new JSONObject(json)));
    }
}
