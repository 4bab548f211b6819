/*
 * Walks a loader chain through getNextLoader and keeps the loaders that belong to one worker and
 * one load run, optionally only those still loaded and unshown. findLoader builds on findLoaders
 * and falls back to the worker's pooled ad.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.core.AdWorker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * 在分组链表中查找属于本次加载的广告源
 */
public final class AdLoaderFinder {

    private AdLoaderFinder() {
    }

    /**
     * 从 from 起沿链表查找本 worker 本次加载的广告源
     *
     * @param succeedOnly 只要已加载成功且未展示的
     */
    public static AdLoader[] findLoaders(String sourceSessionId, AdWorker worker, AdLoader from, boolean includeHead, boolean succeedOnly) {
        List<AdLoader> found = new ArrayList<>();
        Set<AdLoader> visited = new HashSet<>();
        // Skipping the head lets a caller search strictly after a known loader; e.g. from A in
        // A→B→C, the walk starts at B. A null from yields an empty result.
        AdLoader node = includeHead || from == null ? from : from.getNextLoader();
        // visited stops the walk if the links form a cycle, since add returns false for a repeated
        // node.
        for (; node != null && visited.add(node); node = node.getNextLoader()) {
            // The worker is compared by identity and the session with equals, so loaders from an
            // earlier load of the same worker are left out.
            if (node.getTargetWorker() == worker && Objects.equals(sourceSessionId, node.getSourceSessionId())
                    && (!succeedOnly || node.getSucceedLoader() != null)) {
                found.add(node);
            }
        }
        return found.toArray(new AdLoader[0]);
    }

    /**
     * 链表中首个可用的广告源；没有时 createNew 为 true 则取 worker 缓存中的广告源
     */
    public static AdLoader findLoader(String sourceSessionId, AdWorker worker, AdLoader groupLead, boolean createNew) {
        AdLoader[] loaders = findLoaders(sourceSessionId, worker, groupLead, true, true);
        if (loaders.length > 0) {
            // Takes the first match in chain order, not the one with the highest ecpm.
            return loaders[0];
        }
        // The fallback peeks the pool without removing the ad.
        return createNew ? worker.getCurrentLoader(false) : null;
    }
}
