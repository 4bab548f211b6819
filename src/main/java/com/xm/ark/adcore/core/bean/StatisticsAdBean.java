/*
 * A per-request statistics record: its identity fields and ecpm are fixed at construction, while
 * three timestamps are set later and stay 0 until then. AdLoader builds one per loader from the
 * loader's own session, the worker's position id and the source id.
 */
package com.xm.ark.adcore.core.bean;

/**
 * 一次广告源请求的统计数据
 */
public class StatisticsAdBean {
    private final String sessionId;
    private final String adPosId;
    private final String sourceId;
    /**
     * Captured once; a later runtime price on the loader does not change it.
     */
    private final double trueEcpm;
    private long finishRequestTime;
    private long s2sRequestPriceTime;
    private long s2sStartRequestMaterialTime;

    public StatisticsAdBean(String sessionId, String adPosId, String sourceId, double trueEcpm) {
        this.sessionId = sessionId;
        this.adPosId = adPosId;
        this.sourceId = sourceId;
        this.trueEcpm = trueEcpm;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public double getTrueEcpm() {
        return trueEcpm;
    }

    public void setFinishRequestTime(long finishRequestTime) {
        this.finishRequestTime = finishRequestTime;
    }

    public void setS2sRequestPriceTime(long s2sRequestPriceTime) {
        this.s2sRequestPriceTime = s2sRequestPriceTime;
    }

    public void setS2sStartRequestMaterialTime(long s2sStartRequestMaterialTime) {
        this.s2sStartRequestMaterialTime = s2sStartRequestMaterialTime;
    }

    @Override
    public String toString() {
        // Unset timestamps print as 0, e.g. "pos1/src1 ecpm 2.5 finish 0 s2s price 0 s2s material
        // 0".
        return adPosId + "/" + sourceId + " ecpm " + trueEcpm + " finish " + finishRequestTime
                + " s2s price " + s2sRequestPriceTime + " s2s material " + s2sStartRequestMaterialTime;
    }
}
