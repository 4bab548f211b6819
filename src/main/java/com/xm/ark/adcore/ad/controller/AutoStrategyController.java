/*
 * Stores the delivered auto strategy in AutoStrategyCache and wakes tasks that registered while
 * waiting for it. Callers register a TimeoutTask with addTask and take it out with removeTask.
 * onStrategyLoaded stores the config, raises the loaded flag, then calls each task registered at
 * that moment with whether a config arrived.
 */
package com.xm.ark.adcore.ad.controller;

import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.loader.cache.AutoStrategyCache;

import java.util.ArrayList;
import java.util.List;

import unnamed.TimeoutTask;

/**
 * 自动策略的下发：等待策略的任务在策略到达时得到结果
 */
public final class AutoStrategyController {
    private static final AutoStrategyController INSTANCE = new AutoStrategyController();
    /**
     * Guarded by this instance's lock; onStrategyLoaded does not change it, so a task stays
     * registered until removeTask.
     */
    private final List<TimeoutTask<Boolean>> tasks = new ArrayList<>();
    private volatile boolean loaded;

    public static AutoStrategyController getInstance() {
        return INSTANCE;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public synchronized void addTask(TimeoutTask<Boolean> task) {
        tasks.add(task);
    }

    public synchronized void removeTask(TimeoutTask<Boolean> task) {
        tasks.remove(task);
    }

    /** 配置服务下发策略 */
    public void onStrategyLoaded(AutoStrategyConfig config) {
        AutoStrategyCache.setStrategyConfig(config);
        // The config is stored before the flag goes up, so a thread that sees isLoaded true also
        // finds the config in the cache.
        loaded = true;
        List<TimeoutTask<Boolean>> waiting;
        synchronized (this) {
            // Callbacks run over a copy, outside the lock, so a task may call removeTask from
            // onResult without altering the list being walked; tasks added after the copy are not
            // called.
            waiting = new ArrayList<>(tasks);
        }
        for (TimeoutTask<Boolean> task : waiting) {
            task.onResult(config != null);
        }
    }
}
