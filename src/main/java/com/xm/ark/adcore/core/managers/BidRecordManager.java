/*
 * Collects one text line per bid source load result in a single shared list; notifyLoaded appends
 * under the instance lock, and nothing here reads or trims the list.
 */
package com.xm.ark.adcore.core.managers;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞价记录：每个竞价广告源的加载结果
 */
public final class BidRecordManager {
    private static final BidRecordManager INSTANCE = new BidRecordManager();
    private final List<String> records = new ArrayList<>();

    public static BidRecordManager getInstance() {
        return INSTANCE;
    }

    public synchronized void notifyLoaded(boolean succeed, String sessionId, String sourceSessionId, String adPosId,
                                          String positionId, int positionType, double ecpm, String sourceId,
                                          boolean isCache, long time) {
        // For example, a success that is not from cache, at ecpm 150.0, yields a line ending "ecpm
        // 150.0 loaded session s/t".
        records.add(time + " " + adPosId + " " + positionId + "(" + sourceId + ", type " + positionType + ") ecpm " + ecpm
                + (succeed ? " loaded" : " failed") + (isCache ? " from cache" : "") + " session " + sessionId + "/" + sourceSessionId);
    }
}
