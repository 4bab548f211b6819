package com.xm.ark.adcore.ad.loader;

import android.os.Handler;
import android.os.Looper;

import com.xm.ark.adcore.ad.controller.AutoStrategyController;
import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.loader.cache.AutoStrategyCache;
import com.xm.ark.adcore.ad.loader.manager.AutoStrategyMatcher;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.core.ResultCallback;
import com.xm.ark.base.utils.thread.ThreadUtils;
import com.xmiles.step_xmiles.StringLookup;

import java.util.Observable;

import unnamed.SafeCallback;
import unnamed.TimeoutTask;

/**
 * 分层广告组：同时请求本层全部广告源，按权重选出胜出的广告源；
 * 请求超时则直接选用首个可用广告源。
 */
public abstract class CascadeAdLoader extends AdLoaderStratifyGroup {
    /**
     * 最优Loader
     */
    private AdLoader bestLoader;
    protected boolean finished;
    private final LoaderState loaderState = new LoaderState();

    protected EventSubject eventSubject;
    /**
     * 加载超时后直接加载首个广告源
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 本层最后一个广告的Ecpm
     */
    private double lastEcpm = -1.0;

    protected long timeoutMillis; // 本层加载超时
    protected boolean autoStrategy; // 是否按自动策略加载
    protected int strategyType;

    public CascadeAdLoader(StratifyGroupBuilder builder) {
        super(builder);
    }

    protected void onLoaderResult(AdLoader loader) {
        if (isHeadEmpty()) {
            String s = TAG + StringLookup.lookup("");
            return;
        }
        updateLoaderState();
        logBuffer.append(StringLookup.lookup(""));
        logBuffer.append(loader.getPositionId());
        logBuffer.append(StringLookup.lookup(""));
        logBuffer.append(loader.getWeight());
        logBuffer.append(StringLookup.lookup(""));

        if (loader.loadSucceed) {
            clearWorkerCache(loader);
            if (isSwitched) {
                handleLoadSuccess(loader);
            } else {
                if (finished || !isPrecedingAllFailed(loader)) {
                    //保留权重值更小的广告源
                    if (bestLoader == null || bestLoader.getWeight() > loader.getWeight()) {
                        bestLoader = loader;
                    }
                    String s = TAG + StringLookup.lookup("")
                            + loader.getIndex() + StringLookup.lookup("")
                            + loader.getPositionId()
                            + StringLookup.lookup("")
                            + loader.getPositionId();
                    logBuffer.append(StringLookup.lookup(""));
                    loader.markParentHasProcess();
                    loaders.add(loader);
                } else {
                    mainHandler.removeCallbacksAndMessages(null);
                    hasSucceedLoader = true;
                    logBuffer.append(StringLookup.lookup(""));
                    loader.markParentHasProcess();
                    loaders.add(loader);
                    insertLoader(loader);
                    String s = TAG + StringLookup.lookup("")
                            + loader.getIndex() + StringLookup.lookup("")
                            + loader.getPositionId()
                            + StringLookup.lookup("")
                            + loader.getPositionId();
                    bestLoader = loader;
                    onLoaderSelected(loader);
                    finished = true;
                }
            }
            return;
        } else {
            String s = TAG + StringLookup.lookup("") + loader.getIndex()
                    + StringLookup.lookup("") + loader.getPositionId()
                    + StringLookup.lookup("")
                    + loader.getPositionId();
            if (isSwitched) {
                String s1 = TAG
                        + StringLookup.lookup("");
                return;
            } else if (bestLoader != null && !finished && isPrecedingAllFailed(bestLoader)) {
                mainHandler.removeCallbacksAndMessages(null);
                hasSucceedLoader = true;
                String s1 = TAG + StringLookup.lookup("")
                        + bestLoader.getIndex() + StringLookup.lookup("")
                        + bestLoader.getPositionId()
                        + StringLookup.lookup("")
                        + bestLoader.getPositionId();
                insertLoader(bestLoader);
                onLoaderSelected(bestLoader);
                finished = true;
                return;
            } else if (isAllLoadedFailed() && bestLoader == null) {
                mainHandler.removeCallbacksAndMessages(null);
                hasSucceedLoader = false;
                releaseHead(true);
                if (!isSwitched) {
                    String s1 = TAG
                            + StringLookup.lookup("");
                    finishLoading();
                }
            }
        }
        updateStratifyState();
    }

    protected void finishLoading() {
        if (hasObservers() && lastEcpm >= 0.0) {
            LoadEvent event = new LoadEvent(LoadEvent.EVENT_ECPM);
            event.ecpm = lastEcpm;
            eventSubject.notifyObservers(event);
        }
        if (nextGroup != null) {
            String s = TAG + StringLookup.lookup("");
            logBuffer.setLength(0);
            nextGroup.startLoading();
        } else {
            String s = TAG
                    + StringLookup.lookup("");
            finishWithoutAd();
            finished = true;
        }
    }

    /**
     * 找到可用的广告源
     * 如果当前层没有可用广告源，从下一层查找
     */
    @Override
    public AdLoader getLoader(boolean ignoreType) {
        AdLoader loader = findSucceedLoader(ignoreType);
        if (loader != null) {
            return loader;
        }
        if (nextGroup != null) {
            return nextGroup.getLoader(ignoreType);
        } else {
            return null;
        }
    }

    /**
     * 找到可用的广告源
     *
     * @param ignoreType 为true时允许重新挑选广告源
     */
    public AdLoader findSucceedLoader(boolean ignoreType) {
        if (hasSucceedLoader) {
            AdLoader loader = firstLoader;
            if (loader != null) {
                return loader.getSucceedLoader();
            } else if (ignoreType) {
                AdLoader pickLoader = getWorkerLoader(false);
                if (pickLoader != null) {
                    String s = TAG
                            + StringLookup.lookup("")
                            + pickLoader.getPositionId();
                    hasSucceedLoader = true;
                    insertLoader(pickLoader);

                    return findSucceedLoader(ignoreType);
                }
            }
        }

        return null;
    }

    protected void onLoaderSelected(AdLoader loader) {
        if (hasObservers()) {
            LoadEvent localEvent = new LoadEvent(LoadEvent.EVENT_LOAD);
            localEvent.source = this;

            eventSubject.notifyObservers(localEvent);
        } else {
            attachLoader(getCurrentLoader());
            String s = TAG + StringLookup.lookup("");
            ThreadUtils.runInUIThread(this::notifyAdLoadedOnUi);
            if (worker != null) {
                worker.onGroupLoaded(positionId);
            }
        }
    }

    protected void finishWithoutAd() {
        if (hasObservers()) {
            LoadEvent localEvent = new LoadEvent(LoadEvent.EVENT_LOAD);

            eventSubject.notifyObservers(localEvent);
        } else {
            if (attachLoader(null)) {
                hasSucceedLoader = true;
            }
            AdLoader currentLoader = getCurrentLoader();
            if (currentLoader != null) {
                stopped = true;
                hasSucceedLoader = true;
                String s = TAG
                        + StringLookup.lookup("");
                ThreadUtils.runInUIThread(() -> notifyAdLoaded(currentLoader));
            } else {
                String s = TAG
                        + StringLookup.lookup("");
                ThreadUtils.runInUIThread(this::notifyAdFailed);
            }
            if (worker != null) {
                worker.onGroupLoaded(positionId);
            }
        }
    }

    protected LoaderState getLoaderState() {
        return findLoaderState();
    }

    private LoaderState findLoaderState() {
        if (nextGroup instanceof CascadeAdLoader) {
            LoaderState loaderState = ((CascadeAdLoader) nextGroup).findLoaderState();
            if (loaderState.candidate != null) {
                return loaderState;
            }
        }
        return this.loaderState;
    }

    /**
     * 记录已有结果的广告源中最后一个可用的广告源，以及其后续的广告源
     */
    private void updateLoaderState() {
        for (AdLoader loader = this.firstLoader; loader != null && loader.mHasLoadResult; loader = loader.getNextLoader()) {
            AdLoader candidate = loaderState.candidate;
            if (candidate != null) {
                if (!candidate.loadSucceed) {
                    loaderState.candidate = loader;
                }
            } else {
                loaderState.candidate = loader;
            }
        }
        AdLoader candidate = loaderState.candidate;
        if (candidate != null) {
            if (bestLoader != null) {
                loaderState.next = bestLoader;
            } else {
                AdLoader nextLoader = candidate.getNextLoader();
                if (nextLoader != null) {
                    loaderState.next = nextLoader;
                } else if (nextGroup != null && nextGroup.firstLoader != null) {
                    loaderState.next = nextGroup.firstLoader;
                }
            }
        }
    }

    @Override
    public void startLoading() {
        if (tryAutoStrategy()) {
            return;
        }
        loaders.clear();
        if (isHeadEmpty()) {
            finishLoading();
            return;
        }
        if (autoStrategy) {
            String s = TAG
                    + StringLookup.lookup("");
            if (cachedResult == null) {
                StringLookup.lookup("");
                finishLoading();
                return;
            }
            String s1 = TAG
                    + StringLookup.lookup("")
                    + cachedResult.getStrategyId();
        }
        boolean loadAny = false;

        AdLoader currentLoader = firstLoader;
        while (currentLoader != null) {
            String s = TAG + StringLookup.lookup("")
                    + currentLoader.getIndex() + StringLookup.lookup("")
                    + currentLoader.getPositionId() + StringLookup.lookup("")
                    + currentLoader.getSource().getSourceType()
                    + StringLookup.lookup("");
            //当前层只加载相对首个广告源的价格差范围符合要求的广告位
            //当前Loader
            AdLoader loader = currentLoader;
            //获取下一个广告源
            currentLoader = loader.getNextLoader();
            AutoStrategyConfig.EcpmGapRange autoStrategyResponse = null;
            if (autoStrategy) {
                autoStrategyResponse = AutoStrategyMatcher.findGapRange(loader.getEcpm(), cachedResult);
                loader.appendAutoStrategyStatistics(cachedResult, autoStrategyResponse);
            }
            if (autoStrategy && autoStrategyResponse == null) {
                String s1 = TAG + StringLookup.lookup("")
                        + loader.getPositionId()
                        + StringLookup.lookup("") + loader.getEcpm()
                        + StringLookup.lookup("") + cachedResult.strategy
                        + StringLookup.lookup("");
                loader.markParentHasProcess();
            } else {
                logBuffer.append(StringLookup.lookup("")).append(configEnabled)
                        .append(StringLookup.lookup(""));
                if (autoStrategy) {
                    String s1 = TAG + StringLookup.lookup("")
                            + loader.getPositionId()
                            + StringLookup.lookup("") + loader.getEcpm()
                            + StringLookup.lookup("") + cachedResult.strategy
                            + StringLookup.lookup("")
                            + autoStrategyResponse.getEcpmGapLow()
                            + StringLookup.lookup("")
                            + autoStrategyResponse.getEcpmGapHigh()
                            + StringLookup.lookup("");
                }
                loader.load();
                loadAny = true;
                this.getWorker().onLoaderRequested(groupId);
            }

            if (currentLoader == null) {
                lastEcpm = loader.getEcpm();
            }
        }

        if (loadAny) {
            scheduleTimeout();
        } else {
            String s = TAG
                    + StringLookup.lookup("");
            finishLoading();
            return;
        }

        loaderState.next = this.firstLoader;
    }

    private void scheduleTimeout() {
        //加载超时，直接取头节点
        mainHandler.postDelayed(() -> loadFirstAvailable(), timeoutMillis);
    }

    private void loadFirstAvailable() {
        isSwitched = true;
        hasSucceedLoader = false;

        AdLoader currentLoader = resolveLoader(firstLoader, false);
        if (currentLoader != null) {
            String s = TAG
                    + StringLookup.lookup("")
                    + currentLoader.getPositionId();
            insertLoader(currentLoader);
            hasSucceedLoader = true;

            onLoaderSelected(currentLoader);
            String s1 = TAG
                    + StringLookup.lookup("");
            loadNextGroup();
        } else {
            String s = TAG
                    + StringLookup.lookup("");
            if (nextGroup == null) {
                AdLoaderStratifyGroup group = getWorker().getFirstGroup();
                while (group != null) {
                    if (group.loaders.size() > 0) {
                        AdLoader loader = selectBest(group.loaders);
                        if (loader != null) {
                            String s1 = TAG
                                    + StringLookup.lookup("")
                                    + loader.getPositionId();
                            insertLoader(loader);
                            hasSucceedLoader = true;
                            loaders.clear();
                            onLoaderSelected(loader);
                            break;
                        }
                    }

                    group = group.getNextGroup();
                }
                String s1 = TAG
                        + StringLookup.lookup("");
                loadNextGroup();
            }
            if (!hasSucceedLoader) finishLoading();
        }
    }

    private boolean tryAutoStrategy() {
        if (autoStrategy && !hasObservers() &&
                strategyType == 1 && !strategyApplied) {
            String s = TAG
                    + StringLookup.lookup("");
            final ResultCallback<Boolean> userResultCallback = result -> onStrategyReady(result);
            final AutoStrategyConfig cached = AutoStrategyCache.getStrategyConfig();
            if (cached != null || AutoStrategyController.getInstance().isLoaded()) {
                userResultCallback.onResult(cached != null);
                return false;
            }
            // 等待策略下发后再开始加载，超时按失败处理
            ResultCallback<Boolean> callback = result -> onStrategyResult(userResultCallback, result);
            SafeCallback<Boolean> callbackWrapper = new SafeCallback<>(callback);

            TimeoutTask<Boolean> task = new TimeoutTask<>(callbackWrapper, 60, Boolean.FALSE);
            task.setOnComplete(() -> AutoStrategyController.getInstance().removeTask(task));
            AutoStrategyController.getInstance().addTask(task);
            return true;
        }
        return false;
    }

    private boolean strategyApplied = false;

    private void onStrategyReady(Boolean result) {
        bindCache(StringLookup.lookup(""), 0.0, this);
        this.strategyApplied = true;
    }

    private void onStrategyResult(ResultCallback<Boolean> userCallback, Boolean result) {
        userCallback.onResult(result);
        startLoading();
    }

    private void handleLoadSuccess(AdLoader loader) {
        if (loader != null) {
            String s = TAG + StringLookup.lookup("")
                    + loader.getIndex() + StringLookup.lookup("")
                    + loader.getPositionId()
                    + StringLookup.lookup("")
                    + loader.getPositionId();
            logBuffer.append(StringLookup.lookup(""));
            loader.markParentHasProcess();
            loaders.add(loader);
            logBuffer.append(StringLookup.lookup(""));
            addLoader(loader);
            bidRecorded = true;
            loaders.add(loader);

            if (hasCachedResult()) {
                worker.onGroupLoaded(positionId);
            }
        } else {
            String s = TAG
                    + StringLookup.lookup("");
        }

        updateStratifyState();
    }

    private void notifyAdLoaded(AdLoader loader) {
        String s = TAG + StringLookup.lookup("")
                + loader.getPositionId()
                + StringLookup.lookup("");
        IAdListener listener = this.adListener;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    private void notifyAdLoadedOnUi() {
        if (worker != null) {
            AdLoader loader = getCurrentLoader();
            if (loader != null) {
                worker.appendDebugInfo(StringLookup.lookup("")
                        + loader.getSource().getSourceType());
                worker.appendDebugInfo(StringLookup.lookup("")
                        + strategyType);
                worker.appendDebugInfo(StringLookup.lookup("")
                        + loader.getWeight());
                worker.appendDebugInfo(StringLookup.lookup("")
                        + worker.getLoadInfo());
                worker.appendDebugInfo(StringLookup.lookup("")
                        + loader.getPositionId());
            }
        }
        AdLoader loader = getCurrentLoader();
        String positionId = loader != null ? loader.getPositionId() : "";
        String s = TAG + StringLookup.lookup("")
                + positionId + StringLookup.lookup("");
        IAdListener listener = this.adListener;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    private void notifyAdFailed() {
        if (worker != null) {
            worker.appendDebugInfo(StringLookup.lookup(""));
        }
        String s = TAG + StringLookup.lookup("");
        IAdListener listener = this.adListener;
        if (listener != null) {
            listener.onAdFailed(StringLookup.lookup(""));
        }
    }

    @Override
    protected void notifyLoadFailed(AdLoader loader) {
        String s = TAG + StringLookup.lookup("") + loader.getIndex()
                + StringLookup.lookup("") + loader.getPositionId()
                + StringLookup.lookup("");
        logBuffer.append(StringLookup.lookup(""))
                .append(loader.getPriority())
                .append(StringLookup.lookup(""))
                .append(StringLookup.lookup(""))
                .append(loader.getPositionId())
                .append(StringLookup.lookup(""))
                .append(loader.getWeight())
                .append(StringLookup.lookup(""));

        onLoaderResult(loader);
        loadNextGroup();
    }

    @Override
    protected void notifyBidLoadFailed(AdLoader loader) {
        String s = TAG + StringLookup.lookup("") + loader.getIndex()
                + StringLookup.lookup("") + loader.getPositionId()
                + StringLookup.lookup("")
                + loader.getEcpm();

        logBuffer.append(StringLookup.lookup(""))
                .append(loader.getPriority())
                .append(StringLookup.lookup(""))
                .append(StringLookup.lookup(""))
                .append(loader.getPositionId())
                .append(StringLookup.lookup(""))
                .append(loader.getWeight())
                .append(StringLookup.lookup(""));

        onLoaderResult(loader);
        loadNextGroup();
    }

    @Override
    protected void loadNextGroup() {
        //有观察者时交由观察者处理
        if (hasObservers()) {
            LoadEvent localEvent = new LoadEvent(LoadEvent.EVENT_FINISH);

            eventSubject.notifyObservers(localEvent);
        } else {
            if (isAllLoadedFailed()) {
                if (nextGroup == null) {
                    this.getWorker().onLoadFinished(groupId);
                }
                return;
            }
            if ((isChainValid() && !hasSucceedLoader)) {
                if (nextGroup == null) {
                    this.getWorker().onLoadFinished(groupId);
                }
                return;
            }
            if (isSwitched) {
                if (getCurrentLoader() != null) {
                    this.getWorker().onLoadFinished(groupId);
                    return;
                }
                if (nextGroup == null) {
                    this.getWorker().onLoadFinished(groupId);
                    return;
                }
            }
            if (isChainValid()) {
                this.getWorker().onLoadFinished(groupId);
            }
        }
    }

    protected boolean hasObservers() {
        return eventSubject != null && eventSubject.countObservers() > 0;
    }

    @Override
    public void clearListener() {
        this.mainHandler.removeCallbacksAndMessages(null);
        super.clearListener();
    }

    @SuppressWarnings("all")
    public void addObserver(BiddingStratifyGroup observer) {
        if (eventSubject == null) {
            eventSubject = new EventSubject();
        }
        eventSubject.addObserver(observer);
    }

    StringBuffer getLogBuffer() {
        return logBuffer;
    }

    public static final class EventSubject extends Observable {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }

    public static final class LoadEvent {
        public static final String EVENT_LOAD = StringLookup.lookup("");

        public static final String EVENT_FINISH = StringLookup.lookup("");

        public static final String EVENT_ECPM = StringLookup.lookup("");

        public CascadeAdLoader source;

        public final String type;

        public double ecpm;

        public LoadEvent(String type) {
            this.type = type;
        }
    }

    public static final class LoaderState {
        public AdLoader candidate;

        public AdLoader next;
    }
}
