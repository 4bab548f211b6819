/*
 * An immutable bundle of the values a stratify group needs, read through getters. AdWorker.load
 * fills one per layer: sourceKey is the position id, sourceSessionId is that load run's session,
 * groupId is the layer's index, and preloadOnly is false.
 */
package com.xm.ark.adcore.ad.loader;

import android.content.Context;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener2;

/**
 * 创建分层组所需的参数
 */
public class StratifyGroupBuilder {
    private final AdWorker worker;
    private final Context context;
    private final AdWorkerParams workerParams;
    private final IAdListener2 listener;
    private final String positionId;
    /**
     * Shared by every loader created in the same AdWorker.load run; AdLoaderFinder matches on it.
     */
    private final String sourceSessionId;
    /**
     * Index of the layer in the config's layers array, e.g. 0 for the first layer.
     */
    private final int groupId;
    /**
     * Either AdLoader.STRATIFY_WATERFALL or STRATIFY_BIDDING, chosen by the layer's "type".
     */
    private final int stratifyType;
    /**
     * Annotated nullable.
     */
    private final String sourceKey;
    private final boolean preloadOnly;

    public StratifyGroupBuilder(AdWorker worker, Context context, AdWorkerParams workerParams, IAdListener2 listener,
                                String positionId, String sourceSessionId, int groupId, int stratifyType,
                                @Nullable String sourceKey, boolean preloadOnly) {
        this.worker = worker;
        this.context = context;
        this.workerParams = workerParams;
        this.listener = listener;
        this.positionId = positionId;
        this.sourceSessionId = sourceSessionId;
        this.groupId = groupId;
        this.stratifyType = stratifyType;
        this.sourceKey = sourceKey;
        this.preloadOnly = preloadOnly;
    }

    public AdWorker getWorker() {
        return worker;
    }

    public Context getContext() {
        return context;
    }

    public AdWorkerParams getWorkerParams() {
        return workerParams;
    }

    public IAdListener2 getListener() {
        return listener;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getSourceSessionId() {
        return sourceSessionId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getStratifyType() {
        return stratifyType;
    }

    @Nullable
    public String getSourceKey() {
        return sourceKey;
    }

    public boolean isPreloadOnly() {
        return preloadOnly;
    }
}
