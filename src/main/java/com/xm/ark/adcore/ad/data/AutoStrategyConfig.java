/*
 * Parses a strategy JSON object into its id and a list of ecpm gap ranges, kept in array order.
 * AutoStrategyMatcher reads these ranges relative to a bound base price.
 */
package com.xm.ark.adcore.ad.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动策略：只请求 ecpm 落在这些价格区间内的广告源
 */
public class AutoStrategyConfig {
    private final String id;
    private final List<EcpmGapRange> ecpmGapRanges = new ArrayList<>();

    public AutoStrategyConfig(JSONObject data) {
        id = data.optString("id");
        JSONArray ranges = data.optJSONArray("ranges");
        // A missing or non-array "ranges" leaves the list empty, so no ecpm falls in any range.
        for (int i = 0; ranges != null && i < ranges.length(); i++) {
            JSONObject range = ranges.optJSONObject(i);
            // optDouble gives NaN for a missing bound, and every comparison with NaN is false, so
            // such a range never matches.
            ecpmGapRanges.add(new EcpmGapRange(range.optDouble("low"), range.optDouble("high")));
        }
    }

    public String getId() {
        return id;
    }

    public List<EcpmGapRange> getEcpmGapRanges() {
        // Returns the live list, not a copy.
        return ecpmGapRanges;
    }

    public static class EcpmGapRange {
        private final double ecpmGapLow;
        private final double ecpmGapHigh;

        public EcpmGapRange(double ecpmGapLow, double ecpmGapHigh) {
            this.ecpmGapLow = ecpmGapLow;
            this.ecpmGapHigh = ecpmGapHigh;
        }

        public double getEcpmGapLow() {
            return ecpmGapLow;
        }

        public double getEcpmGapHigh() {
            return ecpmGapHigh;
        }
    }
}
