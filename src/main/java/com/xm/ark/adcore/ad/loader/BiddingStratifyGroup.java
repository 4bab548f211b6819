package com.xm.ark.adcore.ad.loader;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.xm.ark.adcore.ad.controller.AutoStrategyController;
import com.xm.ark.adcore.ad.loader.cache.AutoStrategyCache;
import com.xm.ark.adcore.core.ResultCallback;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.base.utils.thread.ThreadUtils;
import com.xmiles.step_xmiles.StringLookup;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.SafeCallback;
import unnamed.TimeoutTask;
import unnamed.StatisticsHelper;

/**
 * 竞价分层
 */
public abstract class BiddingStratifyGroup extends AdLoaderStratifyGroup implements Observer {

    protected CascadeAdLoader controller;

    protected CascadeAdLoader parentGroup;

    protected boolean biddingStarted;

    protected boolean retryTimedOut;

    protected boolean loading;

    private boolean finished;

    private boolean biddingWon;

    protected boolean ready;

    protected boolean noParent;

    protected AdLoader topLoader;

    protected boolean enableStratify; // 竞价后再按价格分层加载
    protected long loadDelay; // 竞价等待时长

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                AdLoader loader = (AdLoader) msg.obj;
                BiddingStratifyGroup.this.biddingResults.put(loader, Boolean.TRUE);
                String logTag = BiddingStratifyGroup.this.description;
                String log = BiddingStratifyGroup.this.TAG + StringLookup.lookup("") + loader.getSource().getSourceType()
                        + StringLookup.lookup("") + loader.getPositionId()
                        + StringLookup.lookup("");
                boolean debug = LogUtils.isLogEnable();
            }
        }
    };

    private final Map<AdLoader, Boolean> biddingResults = new HashMap<>();

    private AdLoader retryLoader;
    private AdLoader s2sRetryLoader;

    private boolean logged = false;

    private double lastEcpm = -1.0;

    private boolean failureReported = false;

    private final AtomicBoolean isUpdating = new AtomicBoolean(false);

    public BiddingStratifyGroup(StratifyGroupBuilder builder) {
        super(builder);
    }

    private void runBiddingLoad() {
        biddingStarted = true;
        String log = TAG + StringLookup.lookup("");
        Pair<String, Double> topPricePair = getTopPricePair();
        reportPrice(topPricePair.first, topPricePair.second);
    }

    private Runnable createBiddingRunnable() {
        if (enableStratify) {
            return () -> runBiddingLoad();
        } else {
            return () -> onBiddingTimeout();
        }
    }

    private void notifyAdLoaded() {
        AdLoader loader = getCurrentLoader();
        if (worker != null && loader != null) {
            worker.appendDebugInfo(StringLookup.lookup("") + loader.getSource().getSourceType());
            worker.appendDebugInfo(StringLookup.lookup("") + loader.getPriority());
            worker.appendDebugInfo(StringLookup.lookup("") + loader.getWeight());
            worker.appendDebugInfo(StringLookup.lookup("") + worker.getLoadInfo());
            worker.appendDebugInfo(StringLookup.lookup("") + loader.getPositionId());
        }
        String selfSpaceId = "";
        if (loader != null) {
            selfSpaceId = loader.getPositionId();
        }
        String log = TAG + StringLookup.lookup("") + selfSpaceId
                + StringLookup.lookup("");
        if (adListener != null) adListener.onAdLoaded();
    }

    private void onS2sRetryLoaded(AdLoader loader) {
        retryTimedOut = true;
        String log = TAG +
                StringLookup.lookup("");
        finishLoader(loader);
    }

    private boolean allLoadersFailed() {
        AdLoader loader = firstLoader;
        int count = 25;
        while (loader != null && count > 0) {
            if (!loader.mHasLoadResult) {
                return false;
            }
            if (loader.loadSucceed) {
                return false;
            }
            loader = loader.getNextLoader();
            count--;
        }
        if (count == 0 && LogUtils.isLogEnable()) {
            String log = TAG + StringLookup.lookup("");
            new Throwable();
        }
        return true;
    }

    private boolean hasLoadedOrBidding() {
        AdLoader loader = firstLoader;
        int count = 25;
        while (loader != null && count > 0) {
            Boolean bidded = biddingResults.get(loader);
            boolean postBid = loader.isBiddingModeS2s() && Boolean.TRUE.equals(bidded);
            if (!loader.mHasLoadResult && !postBid) {
                return false;
            }
            loader = loader.getNextLoader();
            count--;
        }
        if (count == 0 && LogUtils.isLogEnable()) {
            String log = TAG
                    + StringLookup.lookup("");
            new Throwable();
        }
        return true;
    }

    private void appendBidLog(CascadeAdLoader parent) {
        StringBuffer buffer = parent == null ? null : parent.getLogBuffer();
        if (buffer != null) {
            logBuffer.append(StringLookup.lookup(""))
                    .append(buffer).append(StringLookup.lookup(""));
        }
    }

    @Override
    public void startLoading() {
        loaders.clear();
        if (controller == null) {
            noParent = true;
            ready = true;
        } else if (enableStratify) {
            String log = TAG
                    + StringLookup.lookup("");
        } else {
            controller.startLoading();
        }

        if (isHeadEmpty()) {
            String log = TAG
                    + StringLookup.lookup("");
            reportPrice(StringLookup.lookup(""), 0.0d);
            return;
        }

        AdLoader loader = firstLoader;
        new StringBuilder().append(TAG)
                .append(StringLookup.lookup(""))
                .append(StringLookup.lookup(biddingEnabled ? "" : ""))
                .toString();
        while (loader != null) {
            String preLoadType = StringLookup.lookup(loader.isMultilevelMode() ? "" : loader.isBiddingModeS2s() ? "" :
                    loader.isBiddingMode() ? "" : "");
            String log = TAG + StringLookup.lookup("") + loader.getIndex()
                    + StringLookup.lookup("") + loader.getPositionId()
                    + StringLookup.lookup("") + loader.getSource().getSourceType()
                    + StringLookup.lookup("") + preLoadType
                    + StringLookup.lookup("");
            loader.load();
            getWorker().onLoaderRequested(groupId);
            loader = loader.getNextLoader();
        }

        mainHandler.postDelayed(createBiddingRunnable(), loadDelay);
    }

    protected boolean isLoaderSucceed(AdLoader loader) {
        if (loader.isBiddingMode() && loader.isBiddingModeS2s() && loader.isBiddingStatusS2sGetPriceSuccess() && !loader.hasCallBackADLoadORADFailed) {
            return true;
        }

        return loader.mHasLoadResult && loader.loadSucceed;
    }

    public void setController(CascadeAdLoader controller) {
        this.controller = controller;
    }

    public void notifyLoadedOnUi() {
        ThreadUtils.runInUIThread(() -> onUiLoadFinished(), false);
    }

    public void notifyLoadFailedOnUi() {
        ThreadUtils.runInUIThread(() -> processStratifyResult(), false);
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void notifyBidLoadFailed(AdLoader loader) {
        String.format(StringLookup.lookup(""), TAG, loader.getIndex(), loader.curADSourceEcpmPrice, loader.getPositionId(), loader.getSource().getSourceType());
        logBuffer.append(StringLookup.lookup("")).append(loader.getPositionId())
                .append(StringLookup.lookup("")).append(loader.getWeight()).append(StringLookup.lookup(""));
        if (biddingEnabled) {
            handleBiddingResult(loader);
        } else {
            handleLoaderResult(loader);
        }
        updateStratifyState();
    }

    protected void handleNoLoader() {
        updateStratifyState();
        notifyStatistics(null);
        AdLoader selfLoader = getCurrentLoader();
        if (selfLoader != null) {
            stopped = true;
            String log = TAG
                    + StringLookup.lookup("");
            ThreadUtils.runInUIThread(() -> notifyLoaded(selfLoader));
        } else {
            // 无广告返回
            String log = TAG +
                    StringLookup.lookup("") + sourceSessionId;
            String log2 = TAG +
                    StringLookup.lookup("");
            ThreadUtils.runInUIThread(() -> notifyAdFailed());
        }
        loading = true;
        if (worker != null) worker.onGroupLoaded(positionId);
    }

    @Override
    public void clearListener() {
        super.clearListener();
        if (controller != null) {
            controller.clearListener();
        }
        mainHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取展示对象
     *
     * @param recordShow 为 true 时在无头部 loader 的情况下尝试从 worker 取
     * @return AdLoader
     */
    @Override
    public AdLoader getLoader(boolean recordShow) {
        if (hasSucceedLoader) {
            if (firstLoader != null) {
                return firstLoader.getSucceedLoader();
            }

            if (recordShow) {
                AdLoader loader = getWorkerLoader(false);
                if (loader != null) {
                    String log = TAG
                            + StringLookup.lookup("") + loader.getPositionId();
                    insertLoader(loader);
                    return getCurrentLoader();
                }
            }
        }
        return null;
    }

    protected void onLoaderProcessed(AdLoader loader) {
        if (biddingStarted) {
            loader.setCurADSourceEcpmPrice(0d);
        }
        loader.markParentHasProcess();
        if (biddingEnabled) {
            handleBiddingResult(loader);
        } else {
            handleLoaderResult(loader);
        }
    }

    protected void retryLoad() {
        hasSucceedLoader = false;
        if (enableStratify) {
            if (controller != null) {
                controller.startLoading();
                return;
            }
            String log = TAG
                    + StringLookup.lookup("");
        }
        if (biddingEnabled) {
            notifyLoadedOnUi();
        } else {
            notifyLoadFailedOnUi();
        }
    }

    public AdLoader getSucceedLoaderForBidding() {
        if (hasSucceedLoader) {
            return firstLoader != null ? firstLoader.getSucceedLoaderConsiderS2S() : null;
        }
        return null;
    }

    public CascadeAdLoader getController() {
        return controller;
    }

    protected void handleLoaderResult(AdLoader loader) {
        if (isHeadEmpty()) return;
        if (s2sRetryLoader != null && loader == s2sRetryLoader) {
            if (retryTimedOut) {
                String log = TAG +
                        StringLookup.lookup("");
                if (loader.isBiddingMode() && loader.isBiddingModeS2s() && loader.loadSucceed) {
                    loaders.add(loader);
                }
                return;
            }
            if (loader.isBiddingMode() && loader.isBiddingModeS2s()) {
                mainHandler.removeCallbacksAndMessages(null);
                if (loader.loadSucceed) {
                    clearWorkerCache(loader);
                    onLoaderPair(loader, topLoader);
                    AdLoader selfLoader = getCurrentLoader();
                    String selfSpaceId = "";
                    if (selfLoader != null) {
                        selfSpaceId = StringLookup.lookup("") + selfLoader.getSceneAdId() + StringLookup.lookup("") + selfLoader.getPositionId() + StringLookup.lookup("") + selfLoader.getEcpmByProperty() + StringLookup.lookup("");
                    }
                    String log = TAG + StringLookup.lookup("") + selfSpaceId;
                    String log2 = TAG +
                            StringLookup.lookup("");
                    notifyStatistics(selfLoader);

                    AdLoader selfLoaderLoaded = getCurrentLoader();
                    String selfSpaceId2 = "";
                    if (selfLoaderLoaded != null) {
                        selfSpaceId2 = StringLookup.lookup("") + selfLoaderLoaded.getSceneAdId() + StringLookup.lookup("") + selfLoaderLoaded.getPositionId() + StringLookup.lookup("") + selfLoaderLoaded.getEcpmByProperty() + StringLookup.lookup("");
                    }
                    String log3 = TAG +
                            StringLookup.lookup("") + selfSpaceId2;
                    ThreadUtils.runInUIThread(() -> notifyAdLoadedOnBidding());
                    loading = true;
                    if (worker != null)
                        worker.onGroupLoaded(positionId);
                    return;
                }
                String log = TAG +
                        StringLookup.lookup("") + s2sRetryLoader.getPositionId();
                String log2 = TAG +
                        StringLookup.lookup("") + s2sRetryLoader.getPositionId();
                finishLoader(s2sRetryLoader);
            }
        }

        if (retryLoader != null && loader == retryLoader) {
            if (loader.loadSucceed) {
                mainHandler.removeCallbacksAndMessages(null);
                cacheLoader(positionId, loader);
                retryLoader = null;
                String log = TAG + StringLookup.lookup("");
            } else {
                String log = TAG + StringLookup.lookup("");
            }
            return;
        }

        if (biddingStarted) {
            if (loader.isBiddingModeS2s() && loader.isBiddingStatusS2sGetPriceSuccess() && !loader.mHasLoadResult) {
                long time = SystemClock.uptimeMillis();
                loader.getStatisticsAdBean().setFinishRequestTime(time);
                if (loader.isBiddingModeS2s()) {
                    loader.getStatisticsAdBean().setS2sRequestPriceTime(time);
                }
                String log = TAG +
                        StringLookup.lookup("");
                StatisticsHelper.reportStatus(loader.getStatisticsAdBean(), 511, StringLookup.lookup(""));
            } else {
                String log = TAG +
                        StringLookup.lookup("");
            }
            updateStratifyState();
            return;
        }

        if (isLoaderSucceed(loader)) {
            if (loader.loadSucceed) {
                clearWorkerCache(loader);
            }
            AdLoader topLoader = getHighestEcpmLoader();
            if (topLoader != null) {
                String log = TAG +
                        StringLookup.lookup("");
                logBuffer.append(StringLookup.lookup(""));
                removeLoader(topLoader, false);
                insertLoader(topLoader);
            }

            if (isChainValid()) {
                mainHandler.removeCallbacksAndMessages(null);
                if (topLoader != null) {
                    hasSucceedLoader = true;
                    String log = TAG + topLoader.getPositionId() + StringLookup.lookup("") + topLoader.getSource().getSourceType();
                }
                notifyLoadFailedOnUi();
            } else {
                String log = TAG +
                        StringLookup.lookup("");
            }
        } else {
            if (isChainValid() && hasLoaderAvailable()) {
                mainHandler.removeCallbacksAndMessages(null);
                hasSucceedLoader = true;
                notifyLoadFailedOnUi();
            } else if (isAllBidFinished()) {
                mainHandler.removeCallbacksAndMessages(null);
                String log = TAG +
                        StringLookup.lookup("");
                if (enableStratify) {
                    hasSucceedLoader = false;
                    notifyLoadFailedOnUi();
                } else {
                    releaseHead(true);
                    retryLoad();
                }
            }
        }
    }

    @Override
    protected void notifyLoadFailed(AdLoader loader) {
        String log = TAG +
                StringLookup.lookup("") + loader.getIndex() + StringLookup.lookup("") + loader.getPositionId() + StringLookup.lookup("");
        logBuffer.append(StringLookup.lookup("")).append(loader.getPositionId())
                .append(StringLookup.lookup("")).append(loader.getWeight()).append(StringLookup.lookup(""));
        if (biddingEnabled) {
            handleBiddingResult(loader);
        } else {
            handleLoaderResult(loader);
        }
        updateStratifyState();
    }

    protected void handleBiddingResult(AdLoader oneSideLoader) {
        if (isHeadEmpty()) return;
        Boolean bidded = biddingResults.get(oneSideLoader);

        if (oneSideLoader.loadSucceed) {
            boolean biddingAndReady = oneSideLoader.isBiddingModeS2s() && Boolean.TRUE.equals(bidded);
            if (biddingAndReady) {
                biddingResults.remove(oneSideLoader);
            }
            boolean recoveryNeed = biddingAndReady
                    || (oneSideLoader.isBiddingMode() || oneSideLoader.isMultilevelMode()) && biddingStarted;
            if (recoveryNeed) {
                String log = description + StringLookup.lookup("") + oneSideLoader.getPositionId();
                logBuffer.append(StringLookup.lookup(""));
                dropLoader(oneSideLoader);
                cacheLoader(positionId, oneSideLoader);
                if (loading && worker != null) worker.onGroupLoaded(positionId);
                return;
            }
        }

        if (biddingStarted) {
            if (oneSideLoader.isBiddingModeS2s() && oneSideLoader.isBiddingStatusS2sGetPriceSuccess() && !biddingResults.containsKey(oneSideLoader)) {
                long time = SystemClock.uptimeMillis();
                oneSideLoader.getStatisticsAdBean().setFinishRequestTime(time);
                if (oneSideLoader.isBiddingModeS2s()) {
                    oneSideLoader.getStatisticsAdBean().setS2sRequestPriceTime(time);
                }
                String log = TAG +
                        StringLookup.lookup("");
                StatisticsHelper.reportStatus(oneSideLoader.getStatisticsAdBean(), 511, StringLookup.lookup(""));
            } else {
                String log = TAG +
                        StringLookup.lookup("");
            }
            return;
        }

        if (isChainValid()) {
            mainHandler.removeCallbacksAndMessages(null);
            if (!enableStratify) {
                if (!failureReported && !hasLoadedOrBidding()) {
                    failureReported = true;
                    String log = TAG +
                            StringLookup.lookup("");
                    notifyLoadedOnUi();
                }
            } else {
                // 上报一次客户端竞价
                if (!failureReported) {
                    failureReported = true;
                    String log = TAG +
                            StringLookup.lookup("");
                    Pair<String, Double> topPricePair = getTopPricePair();
                    reportPrice(topPricePair.first, topPricePair.second);
                }
            }
        }

        if (!biddingResults.containsKey(oneSideLoader) && oneSideLoader instanceof S2sLoader && oneSideLoader.isBiddingMode()
                && oneSideLoader.isBiddingModeS2s() && !oneSideLoader.loadSucceed && !oneSideLoader.hasCallBackADLoadORADFailed) {
            biddingResults.put(oneSideLoader, Boolean.FALSE);
            sendLoadedMessage(oneSideLoader);
            String log = TAG + StringLookup.lookup("")
                    + oneSideLoader.getSceneAdId() + StringLookup.lookup("") + oneSideLoader.getPositionId()
                    + StringLookup.lookup("");
            ((S2sLoader) oneSideLoader).loadMaterial();
            oneSideLoader.mStatisticsAdBean.setS2sStartRequestMaterialTime(SystemClock.uptimeMillis());
            return;
        }

        String log = TAG + StringLookup.lookup("") + oneSideLoader.getSceneAdId()
                + StringLookup.lookup("") + oneSideLoader.getPositionId()
                + StringLookup.lookup("");
        messageHandler.removeMessages(1, oneSideLoader);
        biddingResults.remove(oneSideLoader);
        if (isLoaderSucceed(oneSideLoader)) {
            if (oneSideLoader.loadSucceed) {
                clearWorkerCache(oneSideLoader);
                logBuffer.append(StringLookup.lookup(""));
                removeLoader(oneSideLoader, false);
                cacheLoader(positionId, oneSideLoader);
                logBuffer.append(StringLookup.lookup(""));
                addLoader(oneSideLoader);
            }
            AdLoader topLoader = getBestSucceedLoader();
            if (topLoader != null) {
                topLoader.setParentAdLoaderStratifyGroup(this);
                log = TAG +
                        StringLookup.lookup("") + topLoader.getPositionId() + StringLookup.lookup("") + topLoader.getEcpmByProperty();
                if (!loading) {
                    logBuffer.append(StringLookup.lookup(""));
                    removeLoader(topLoader, false);
                    insertLoader(topLoader);
                }
            }

            if (hasLoadedOrBidding()) {
                mainHandler.removeCallbacksAndMessages(null);
                if (topLoader != null) {
                    hasSucceedLoader = true;
                    log = TAG + topLoader.getPositionId() + StringLookup.lookup("") + topLoader.getSource().getSourceType() + StringLookup.lookup("") + topLoader.getParentAdLoaderStratifyGroup();
                }
                notifyLoadedOnUi();
            } else {
                log = TAG +
                        StringLookup.lookup("");
            }
            return;
        }

        if (hasLoadedOrBidding() && getBestSucceedLoader() != null) {
            mainHandler.removeCallbacksAndMessages(null);
            hasSucceedLoader = true;
            notifyLoadedOnUi();
            return;
        }

        if (allLoadersFailed()) {
            mainHandler.removeCallbacksAndMessages(null);
            log = TAG +
                    StringLookup.lookup("");
            AdLoader topLoader = getBestSucceedLoader();
            hasSucceedLoader = topLoader != null;
            // 彻底失败
            if (topLoader == null) releaseHead(true);
            notifyLoadedOnUi();
        }
    }

    @Override
    protected void updateStratifyState() {
        if (!biddingEnabled) {
            if (parentGroup != null) {
                if (!ready) {
                    String log = TAG +
                            StringLookup.lookup("");
                    return;
                }

                if (!parentGroup.isChainValid()) {
                    String log = TAG +
                            StringLookup.lookup("");
                    return;
                }
            } else if (!ready && !biddingStarted) {
                String log = TAG +
                        StringLookup.lookup("");
                return;
            }

            if (biddingWon) {
                if (loading && getCurrentLoader() != null) {
                    String log = TAG +
                            StringLookup.lookup("");
                    getWorker().onLoadFinished(groupId);
                    return;
                } else if (!finished) {
                    String log = TAG +
                            StringLookup.lookup("");
                    return;
                }
            }

            if (biddingStarted || isChainValid()) {
                String log = TAG +
                        StringLookup.lookup("");

                getWorker().onLoadFinished(groupId);

            } else {
                String log = TAG +
                        StringLookup.lookup("");
                return;
            }
            return;
        }
        checkBiddingState();
    }

    private void checkBiddingState() {
        String log = TAG +
                StringLookup.lookup("");
        boolean selfFinished = biddingStarted || hasLoadedOrBidding();
        boolean noParentPending = controller == null;
        noParentPending |= ready && parentGroup == null;
        boolean parentFinished = parentGroup != null && (parentGroup.isChainValid() || parentGroup.bidRecorded);
        boolean parentSettled = noParentPending | parentFinished;
        log = TAG + StringLookup.lookup("") + selfFinished
                + StringLookup.lookup("") + parentSettled;

        if (selfFinished && parentSettled) {
            getWorker().onLoadFinished(groupId);
            log = TAG + StringLookup.lookup("");
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (!(arg instanceof CascadeAdLoader.LoadEvent)) return;
        CascadeAdLoader.LoadEvent loadEvent = (CascadeAdLoader.LoadEvent) arg;
        if (StringLookup.lookup("").equals(loadEvent.type)) {
            String log = TAG + StringLookup.lookup("");
            if (biddingEnabled) notifyLoadedOnUi();
            else notifyLoadFailedOnUi();

            updateStratifyState();
        } else if (StringLookup.lookup("").equals(loadEvent.type)) {
            appendBidLog(loadEvent.source);
            setParentGroup(loadEvent.source);
        } else if (StringLookup.lookup("").equals(loadEvent.type)) {
            String log = TAG + StringLookup.lookup("")
                    + loadEvent.ecpm;
            ThreadUtils.runInUIThread(() -> handlePriceEvent(loadEvent));
        }
    }

    private void notifyStatistics(AdLoader loader) {
        if (loader != null) {
            StatisticsHelper.reportStatus(loader.getStatisticsAdBean(), 200, loader.getPositionId());
        }
    }

    protected abstract void onLoaderPair(AdLoader oneSideLoader, AdLoader topLoader);

    private void finishLoader(AdLoader loader) {
        if (loader != null) {
            logBuffer.append(StringLookup.lookup(""));
            dropLoader(loader);
        }
        loading = false;
        hasSucceedLoader = false;
        finished = true;
        if (biddingEnabled) {
            notifyLoadedOnUi();
        } else {
            notifyLoadFailedOnUi();
        }
    }

    private void onS2sRetryFailed() {
        retryTimedOut = true;
        String log = TAG +
                StringLookup.lookup("");
        finishLoader(s2sRetryLoader);
    }

    private void setParentGroup(CascadeAdLoader group) {
        parentGroup = group;
        ready = true;
        if (parentGroup == null) {
            noParent = true;
        } else {
            topLoader = parentGroup.getCurrentLoader();
            noParent = topLoader == null;
        }

        if (isChainValid()) {
            if (biddingEnabled) {
                notifyLoadedOnUi();
            } else {
                notifyLoadFailedOnUi();
            }
        } else {
            String log = TAG +
                    StringLookup.lookup("");
        }
    }

    private void reportPrice(String sourceType, double price) {
        if (!isUpdating.compareAndSet(false, true)) return;
        ResultCallback<Boolean> innerCallback = (result) -> onPriceResult(sourceType, price, result);
        SafeCallback<Boolean> callback = new SafeCallback<>(innerCallback);
        TimeoutTask<Boolean> delayedResult = new TimeoutTask<>(callback, 60, false);

        if (enableStratify && AutoStrategyCache.getStrategyConfig() == null) {
            delayedResult.setOnComplete(() -> AutoStrategyController.getInstance().removeTask(delayedResult));
            AutoStrategyController.getInstance().addTask(delayedResult);
        } else {
            delayedResult.onResult(true);
        }
    }

    private void onBiddingTimeout() {
        biddingStarted = true;
        String log = TAG + StringLookup.lookup("") + loadDelay;
        if (biddingEnabled) {
            hasSucceedLoader = getBestSucceedLoader() != null;
            notifyLoadedOnUi();
        } else {
            hasSucceedLoader = hasLoaderAvailable();
            notifyLoadFailedOnUi();
        }
    }

    private boolean hasLoaderAvailable() {
        return getHighestEcpmLoader() != null;
    }

    private void notifyLoaded(AdLoader loader) {
        String log = TAG + StringLookup.lookup("") + loader.getPositionId()
                + StringLookup.lookup("");
        if (adListener != null) adListener.onAdLoaded();
    }

    private void onUiLoadFinished() {
        if (loading) {
            String log = TAG +
                    StringLookup.lookup("");
            if (getWorker() != null)
                getWorker().onGroupLoaded(positionId);
            return;
        }

        if (!biddingStarted && !isChainValid()) {
            String log = TAG +
                    StringLookup.lookup("");
            return;
        }

        String log = TAG + StringLookup.lookup("");
        AdLoader topLoader = getHighestEcpmLoader();
        AdLoader bottomLoader = getBestSucceedLoader();
        if (bottomLoader == null) {
            log = TAG + StringLookup.lookup("");
        } else {
            log = TAG + StringLookup.lookup("") + bottomLoader.getPositionId() + StringLookup.lookup("") + bottomLoader.getEcpmByProperty();
        }
        boolean bottomHigher;
        boolean topHigher;
        if (!ready) {
            log = TAG +
                    StringLookup.lookup("");
            bottomHigher = false;
            if (lastEcpm >= 0 && bottomLoader != null) {
                double price = bottomLoader.getEcpmByProperty();
                if (price >= lastEcpm) {
                    bottomHigher = true;
                    log = TAG + StringLookup.lookup("") + price + StringLookup.lookup("") + lastEcpm + StringLookup.lookup("");
                }
            }
            if (!bottomHigher) {
                log = TAG +
                        StringLookup.lookup("");
                return;
            }
            topHigher = false;
        } else {
            boolean hasTop = topLoader != null;
            topHigher = hasTop && !noParent && this.topLoader.getEcpm() > topLoader.getEcpmByProperty();
            if (topHigher) {
                log = TAG + StringLookup.lookup("") + this.topLoader.getEcpm() + StringLookup.lookup("") + topLoader.getEcpmByProperty() + StringLookup.lookup("");
            } else if (!hasTop) {
                log = TAG +
                        StringLookup.lookup("");
            }
            bottomHigher = false;
        }
        if (topHigher) {
            log = TAG + StringLookup.lookup("") + this.topLoader.getEcpm() + StringLookup.lookup("") + topLoader.getEcpmByProperty() + StringLookup.lookup("");
            hasSucceedLoader = true;
            AdLoaderStratifyGroup stratifyGroup = this.topLoader.getParentAdLoaderStratifyGroup();
            if (stratifyGroup != null) {
                logBuffer.append(StringLookup.lookup(""));
                stratifyGroup.removeLoader(this.topLoader, false);
            }
            insertLoader(this.topLoader);
        } else if (bottomHigher) {
            if (bottomLoader.isBiddingMode() && bottomLoader.isBiddingModeS2s()) {
                biddingWon = true;
            }
            insertLoader(bottomLoader);
        } else {
            if (!hasLoadedOrBidding() && !biddingStarted) {
                log = TAG +
                        StringLookup.lookup("");
                return;
            }

            if (bottomLoader != null) {
                log = TAG +
                        StringLookup.lookup("");
                if (ready && noParent) {
                    log = TAG + StringLookup.lookup("");
                    if (bottomLoader.isBiddingMode() && bottomLoader.isBiddingModeS2s()) {
                        biddingWon = true;
                    }
                    insertLoader(bottomLoader);
                } else {
                    log = TAG + StringLookup.lookup("") + bottomLoader.getEcpmByProperty() + StringLookup.lookup("") + this.topLoader.getEcpmByProperty();
                    if (bottomLoader.getEcpmByProperty() >= this.topLoader.getEcpmByProperty()) {
                        log = TAG +
                                StringLookup.lookup("");
                        if (bottomLoader.isBiddingMode() && bottomLoader.isBiddingModeS2s()) {
                            biddingWon = true;
                        }
                        insertLoader(bottomLoader);
                    } else {
                        log = TAG +
                                StringLookup.lookup("");
                        hasSucceedLoader = true;
                        if (this.topLoader != null) {
                            AdLoaderStratifyGroup stratifyGroup = this.topLoader.getParentAdLoaderStratifyGroup();
                            if (stratifyGroup != null) {
                                logBuffer.append(StringLookup.lookup(""));
                                stratifyGroup.removeLoader(this.topLoader, false);
                            }
                        }
                        insertLoader(this.topLoader);
                    }
                }
            } else {
                log = TAG +
                        StringLookup.lookup("");
                if (noParent) {
                    handleNoLoader();
                    return;
                }
                log = TAG + StringLookup.lookup("") + sourceSessionId;
                hasSucceedLoader = true;
                if (this.topLoader != null) {
                    AdLoaderStratifyGroup stratifyGroup = this.topLoader.getParentAdLoaderStratifyGroup();
                    if (stratifyGroup != null) {
                        logBuffer.append(StringLookup.lookup(""));
                        stratifyGroup.removeLoader(this.topLoader, false);
                    }
                }
                insertLoader(this.topLoader);
            }
        }

        if (biddingWon) {
            AdLoader winLoader = getSucceedLoaderForBidding();
            if (winLoader instanceof S2sLoader && winLoader.isBiddingMode() && winLoader.isBiddingModeS2s()) {
                s2sRetryLoader = winLoader;
            }
        }
        refreshLoader();
    }

    private void notifyAdLoadedListener() {
        AdLoader loader = getCurrentLoader();
        if (worker != null && loader != null) {
            worker.appendDebugInfo(StringLookup.lookup("") + loader.getSource().getSourceType());
            worker.appendDebugInfo(StringLookup.lookup("") + loader.getPriority());
            worker.appendDebugInfo(StringLookup.lookup("") + loader.getWeight());
            worker.appendDebugInfo(StringLookup.lookup("") + worker.getLoadInfo());
            worker.appendDebugInfo(StringLookup.lookup("") + loader.getPositionId());
        }
        String selfSpaceId = "";
        if (loader != null) {
            selfSpaceId = loader.getPositionId();
        }
        String log = TAG + StringLookup.lookup("") + selfSpaceId
                + StringLookup.lookup("");
        if (adListener != null) adListener.onAdLoaded();
    }

    private void notifyAdFailed() {

        if (worker != null) worker.appendDebugInfo(StringLookup.lookup(""));

        String log = TAG +
                StringLookup.lookup("");
        if (adListener != null) adListener.onAdFailed(StringLookup.lookup(""));
    }

    private void sendLoadedMessage(AdLoader loader) {
        Message message = Message.obtain(messageHandler, 1, loader);
        messageHandler.sendMessageDelayed(message, loadDelay);
    }

    private Pair<String, Double> getTopPricePair() {
        AdLoader highestEcpmLoader = getHighestEcpmLoader();
        double priceTop = highestEcpmLoader != null ? highestEcpmLoader.getEcpmByProperty() : 0.0;
        String sourceType = highestEcpmLoader != null ? highestEcpmLoader.getSource().getSourceType()
                : StringLookup.lookup("");
        return new Pair<>(sourceType, priceTop);
    }

    private void checkBiddingWinner() {
        if (logged) return;
        String log = TAG +
                StringLookup.lookup("");
        if (firstLoader == null) return;
        AdLoader topLoader = getSucceedLoaderForBidding();
        if (topLoader == null) return;
        AdLoader loader = firstLoader;
        while (loader != null) {
            if (loader != topLoader && loader.isBiddingMode()) {
                if (loader.isBiddingModeS2s()) {
                    loader.biddingECPMLoss(topLoader);
                } else {
                    if (loader.mHasLoadResult && loader.loadSucceed) {
                        loader.biddingECPMLoss(topLoader);
                    }
                }
            }
            loader = loader.getNextLoader();
        }
        releaseHead(false);
        insertLoader(topLoader);
        log = TAG +
                StringLookup.lookup("");
        logged = true;
    }

    /**
     * 获取已加载成功且价格最高的 loader
     *
     * @return AdLoader
     */
    private AdLoader getBestSucceedLoader() {
        AdLoader loader = firstLoader;
        AdLoader result = null;
        if (loader == null) return null;
        int count = 25;
        while (loader != null && count > 0) {
            if (isLoaderSucceed(loader)) {
                if (loader.mHasLoadResult && loader.loadSucceed) {
                    if (result == null && loader.curADSourceEcpmPrice != null) {
                        result = loader;
                    } else if (loader.curADSourceEcpmPrice != null && loader.curADSourceEcpmPrice > result.curADSourceEcpmPrice) {
                        result = loader;
                    }
                }
            }
            loader = loader.getNextLoader();
            count--;
        }
        if (count == 0 && LogUtils.isLogEnable()) {
            String log = TAG +
                    StringLookup.lookup("");
            new Throwable();
        }
        return result;
    }

    /**
     * @param sourceType 来源
     * @param price      价格
     */
    private void onPriceResult(String sourceType, double price, Boolean result) {
        String log = TAG +
                StringLookup.lookup("");
        bindCache(sourceType, price, controller);
        retryLoad();
    }

    private void processStratifyResult() {
        if (loading) {
            if (this.topLoader != null) {
                AdLoader current = getCurrentLoader();
                if (current != null && current == this.topLoader) {
                    return;
                }
                if (this.topLoader.getParentAdLoaderStratifyGroup() != null) {
                    this.topLoader.getParentAdLoaderStratifyGroup().cacheLoader(positionId, this.topLoader);
                    if (this.topLoader.getTargetWorker() != null) {
                        this.topLoader.getTargetWorker().onGroupLoaded(positionId);
                    }
                }
            }
            return;
        }
        if (!biddingStarted && !retryTimedOut && !isChainValid()) {
            String log = TAG + StringLookup.lookup("");
            return;
        }
        String log = TAG + StringLookup.lookup("");
        AdLoader loader = finished ? null : getHighestEcpmLoader();
        if (loader == null) {
            log = TAG + StringLookup.lookup("");
        } else {
            log = TAG + StringLookup.lookup("")
                    + loader.getPositionId() + StringLookup.lookup("")
                    + loader.getEcpmByProperty();
        }
        AdLoader compared;
        boolean selfWins;
        if (!ready) {
            log = TAG
                    + StringLookup.lookup("");
            compared = null;
            selfWins = false;
            // 与父分层的候选比价
            if (loader != null && controller != null) {
                CascadeAdLoader.LoaderState candidates = controller.getLoaderState();
                AdLoader primary = candidates.candidate;
                AdLoader secondary = candidates.next;
                double ecpm = loader.getEcpm();
                if (primary != null) {
                    double primaryEcpm = primary.getEcpm();
                    log = TAG
                            + StringLookup.lookup("")
                            + primary.getPositionId() + StringLookup.lookup("") + primaryEcpm;
                    if (ecpm >= primaryEcpm) {
                        log = TAG
                                + StringLookup.lookup("");
                        compared = primary;
                        selfWins = true;
                    } else if (!primary.loadSucceed) {
                        if (secondary == null) {
                            log = TAG
                                    + StringLookup.lookup("");
                            selfWins = true;
                        } else {
                            double secondaryEcpm = secondary.getEcpm();
                            log = TAG
                                    + StringLookup.lookup("")
                                    + secondary.getPositionId() + StringLookup.lookup("")
                                    + secondaryEcpm;
                            if (ecpm >= secondaryEcpm) {
                                log = TAG
                                        + StringLookup.lookup("");
                                compared = secondary;
                                selfWins = true;
                            }
                        }
                    }
                } else if (secondary != null) {
                    double secondaryEcpm = secondary.getEcpm();
                    log = TAG + StringLookup.lookup("")
                            + secondary.getPositionId() + StringLookup.lookup("") + secondaryEcpm;
                    if (ecpm >= secondaryEcpm) {
                        log = TAG
                                + StringLookup.lookup("");
                        compared = secondary;
                        selfWins = true;
                    }
                }
            }
            if (!selfWins) {
                return;
            }
        } else {
            compared = null;
            selfWins = false;
        }
        if (loader != null) {
            log = TAG + StringLookup.lookup("");
            boolean noFloor = !worker.hasFloorPrice();
            boolean hasFloor = worker.hasFloorPrice();
            Double floorPrice = worker.getFloorPrice();
            // 底价校验
            if (hasFloor) {
                if (floorPrice != null && loader.getEcpmByProperty() < floorPrice) {
                    log = TAG
                            + StringLookup.lookup("")
                            + loader.positionId + StringLookup.lookup("")
                            + worker.getFloorPrice() + StringLookup.lookup("");
                    for (AdLoader lost = firstLoader; lost != null; lost = lost.getNextLoader()) {
                        if (lost.isBiddingMode()) {
                            if (lost.isBiddingModeS2s()) {
                                lost.biddingECPMLoss(lost == loader ? null : loader);
                            } else if (lost.mHasLoadResult && lost.loadSucceed) {
                                lost.biddingECPMLoss(lost == loader ? null : loader);
                            }
                        }
                    }
                    releaseHead(false);
                    if (noParent) {
                        handleNoLoader();
                        return;
                    }
                    hasSucceedLoader = true;
                    biddingWon = false;
                    if (this.topLoader != null) {
                        AdLoaderStratifyGroup stratifyGroup = this.topLoader.getParentAdLoaderStratifyGroup();
                        if (stratifyGroup != null) {
                            logBuffer.append(StringLookup.lookup(""));
                            stratifyGroup.removeLoader(this.topLoader, false);
                        }
                        insertLoader(this.topLoader);
                    }
                } else {
                    log = TAG
                            + StringLookup.lookup("")
                            + worker.getFloorPrice();
                    noFloor = true;
                }
            }
            if (noFloor) {
                if (!selfWins && (!ready || !noParent)) {
                    log = TAG
                            + StringLookup.lookup("")
                            + loader.getEcpmByProperty()
                            + StringLookup.lookup("")
                            + this.topLoader.getEcpmByProperty();
                    if (loader.getEcpmByProperty() >= this.topLoader.getEcpmByProperty()) {
                        log = TAG
                                + StringLookup.lookup("");
                        AdLoader runnerUp = getRunnerUpLoader(loader);
                        AdLoader parentTop = this.topLoader;
                        loader.biddingECPMWin(runnerUp == null
                                || !(runnerUp.getEcpmByProperty() > this.topLoader.getEcpmByProperty()) ? parentTop : runnerUp);
                        if (loader.isBiddingMode() && loader.isBiddingModeS2s()) {
                            biddingWon = true;
                        }
                        insertLoader(loader);
                    } else {
                        log = TAG
                                + StringLookup.lookup("");
                        hasSucceedLoader = true;
                        if (worker.hasFloorPrice() && worker.getFloorPrice() != null
                                && loader.getEcpm() >= worker.getFloorPrice()) {
                            log = TAG
                                    + StringLookup.lookup("")
                                    + worker.getFloorPrice();
                            logBuffer.append(StringLookup.lookup(""));
                            removeLoader(loader, false);
                            loader.biddingECPMWin(null);
                            if (loader.isBiddingModeS2s()) {
                                if (!loader.loadSucceed) {
                                    loading = true;
                                    retryLoader = loader;
                                    mainHandler.postDelayed(() -> onS2sRetryLoaded(loader), loadDelay);
                                    ((S2sLoader) loader).loadMaterial();
                                }
                            } else if (loader.loadSucceed) {
                                log = TAG
                                        + StringLookup.lookup("");
                                cacheLoader(positionId, loader);
                                clearWorkerCache(loader);
                            }
                        }
                        if (this.topLoader != null) {
                            AdLoaderStratifyGroup stratifyGroup = this.topLoader.getParentAdLoaderStratifyGroup();
                            if (stratifyGroup != null) {
                                logBuffer.append(StringLookup.lookup(""));
                                stratifyGroup.removeLoader(this.topLoader, false);
                            }
                        }
                        insertLoader(this.topLoader);
                    }
                } else {
                    if (selfWins) {
                        log = TAG + StringLookup.lookup("");
                    }
                    if (ready && noParent) {
                        log = TAG + StringLookup.lookup("");
                    }
                    AdLoader runnerUp = getRunnerUpLoader(loader);
                    loader.biddingECPMWin(compared == null || !compared.mHasLoadResult
                            || runnerUp != null && !(compared.getEcpmByProperty() > runnerUp.getEcpmByProperty())
                            ? runnerUp : compared);
                    if (loader.isBiddingMode() && loader.isBiddingModeS2s()) {
                        biddingWon = true;
                    }
                    insertLoader(loader);
                }
            }
        } else {
            log = TAG + StringLookup.lookup("");
            if (noParent) {
                handleNoLoader();
                return;
            }
            log = TAG + StringLookup.lookup("") + sourceSessionId;
            hasSucceedLoader = true;
            if (this.topLoader != null) {
                AdLoaderStratifyGroup stratifyGroup = this.topLoader.getParentAdLoaderStratifyGroup();
                if (stratifyGroup != null) {
                    logBuffer.append(StringLookup.lookup(""));
                    stratifyGroup.removeLoader(this.topLoader, false);
                }
            }
            insertLoader(this.topLoader);
        }
        checkBiddingWinner();
        if (biddingWon) {
            log = TAG + StringLookup.lookup("");
            AdLoader winLoader = getSucceedLoaderForBidding();
            if (winLoader == null && !hasSucceedLoader) {
                log = TAG
                        + StringLookup.lookup("");
            }
            if (winLoader instanceof S2sLoader && winLoader.isBiddingMode() && winLoader.isBiddingModeS2s()
                    && !winLoader.loadSucceed) {
                log = TAG
                        + StringLookup.lookup("");
                s2sRetryLoader = winLoader;
                loading = true;
                mainHandler.postDelayed(() -> onS2sRetryFailed(), loadDelay);
                ((S2sLoader) s2sRetryLoader).loadMaterial();
                s2sRetryLoader.mStatisticsAdBean.setS2sStartRequestMaterialTime(SystemClock.uptimeMillis());
                return;
            }
        }
        AdLoader selfLoader = getCurrentLoader();
        if (selfLoader != null && (selfLoader.isBiddingMode() || selfLoader.isMultilevelMode())) {
            onLoaderPair(selfLoader, this.topLoader);
        }
        updateStratifyState();
        String selfSpaceId = selfLoader != null
                ? StringLookup.lookup("") + selfLoader.getSceneAdId()
                + StringLookup.lookup("") + selfLoader.getPositionId()
                + StringLookup.lookup("") + selfLoader.getEcpmByProperty()
                + StringLookup.lookup("") : "";
        log = TAG + StringLookup.lookup("") + selfSpaceId;
        log = TAG
                + StringLookup.lookup("");
        notifyStatistics(selfLoader);
        AdLoader selfLoaderLoaded = getCurrentLoader();
        String selfSpaceId2 = selfLoaderLoaded != null
                ? StringLookup.lookup("") + selfLoaderLoaded.getSceneAdId()
                + StringLookup.lookup("") + selfLoaderLoaded.getPositionId()
                + StringLookup.lookup("") + selfLoaderLoaded.getEcpmByProperty()
                + StringLookup.lookup("") : "";
        log = TAG + StringLookup.lookup("") + selfSpaceId2;
        ThreadUtils.runInUIThread(() -> notifyAdLoadedListener());
        loading = true;
        if (worker != null) {
            worker.onGroupLoaded(positionId);
        }
    }

    private void handlePriceEvent(CascadeAdLoader.LoadEvent loadEvent) {
        onParentEcpm(loadEvent.ecpm);
    }

    private AdLoader getHighestEcpmLoader() {
        AdLoader loader = firstLoader;
        AdLoader result = null;
        if (loader == null) return null;
        while (loader != null) {
            if (isLoaderSucceed(loader)) {
                if (result == null && loader.curADSourceEcpmPrice != null) {
                    result = loader;
                } else if (loader.curADSourceEcpmPrice != null && loader.curADSourceEcpmPrice > result.curADSourceEcpmPrice) {
                    result = loader;
                }
            }
            loader = loader.getNextLoader();
        }
        return result;
    }

    private void onParentEcpm(double ecpm) {
        lastEcpm = ecpm;
        if (loading) {
            String log = TAG + StringLookup.lookup("")
                    + ecpm
                    + StringLookup.lookup("");
            return;
        }
        if (biddingStarted) {
            String log = TAG + StringLookup.lookup("")
                    + ecpm
                    + StringLookup.lookup("");
            return;
        }
        if (!hasLoadedOrBidding()) {
            String log = TAG + StringLookup.lookup("")
                    + ecpm
                    + StringLookup.lookup("");
            return;
        }
        AdLoader loader = getBestSucceedLoader();
        if (loader != null) {
            if (loader.getEcpmByProperty() >= ecpm && ecpm >= 0.0) {
                String log = TAG
                        + StringLookup.lookup("") + ecpm
                        + StringLookup.lookup("")
                        + loader.getEcpmByProperty() + StringLookup.lookup("");
                insertLoader(loader);
                refreshLoader();
            } else {
                String log = TAG
                        + StringLookup.lookup("") + ecpm
                        + StringLookup.lookup("")
                        + loader.getEcpmByProperty()
                        + StringLookup.lookup("");
            }
        } else {
            String log = TAG + StringLookup.lookup("")
                    + ecpm
                    + StringLookup.lookup("");
        }
    }

    private boolean isAllBidFinished() {
        for (AdLoader loader = firstLoader; loader != null; loader = loader.getNextLoader()) {
            if (loader.isBiddingMode() && loader.isBiddingModeS2s() && loader.isBiddingStatusS2sGetPriceSuccess()) {
                return false;
            }
            if (!loader.mHasLoadResult) {
                return false;
            }
            if (loader.loadSucceed) {
                return false;
            }
        }
        return true;
    }

    private void notifyAdLoadedOnBidding() {
        if (worker != null) {
            AdLoader loader = getCurrentLoader();
            if (loader != null) {
                worker.appendDebugInfo(StringLookup.lookup("") + loader.getSource().getSourceType());
                worker.appendDebugInfo(StringLookup.lookup("") + loader.getPriority());
                worker.appendDebugInfo(StringLookup.lookup("") + loader.getWeight());
                worker.appendDebugInfo(StringLookup.lookup("") + worker.getLoadInfo());
                worker.appendDebugInfo(StringLookup.lookup("") + loader.getPositionId());
            }
        }
        if (adListener != null) {
            AdLoader loader = getCurrentLoader();
            String selfSpaceId = loader != null ? loader.getPositionId() : "";
            String log = TAG + StringLookup.lookup("") + selfSpaceId
                    + StringLookup.lookup("");
            adListener.onAdLoaded();
        }
    }

    private void refreshLoader() {
        AdLoader loader = getCurrentLoader();
        if (loader != null && (loader.isBiddingMode() || loader.isMultilevelMode())) {
            onLoaderPair(loader, topLoader);
        }
        String empty = "";
        String selfSpaceId = loader != null
                ? StringLookup.lookup("") + loader.getSceneAdId()
                + StringLookup.lookup("") + loader.getPositionId()
                + StringLookup.lookup("") + loader.getEcpmByProperty()
                + StringLookup.lookup("") : "";
        String log = TAG + StringLookup.lookup("") + selfSpaceId;
        log = TAG
                + StringLookup.lookup("");
        updateStratifyState();
        notifyStatistics(loader);
        AdLoader loadedLoader = getCurrentLoader();
        String loadedSpaceId = loadedLoader != null
                ? StringLookup.lookup("") + loadedLoader.getSceneAdId()
                + StringLookup.lookup("") + loadedLoader.getPositionId()
                + StringLookup.lookup("") + loadedLoader.getEcpmByProperty()
                + StringLookup.lookup("") : "";
        log = TAG + StringLookup.lookup("") + loadedSpaceId;
        ThreadUtils.runInUIThread(() -> notifyAdLoaded());
        loading = true;
        if (worker != null) {
            worker.onGroupLoaded(positionId);
        }
        AdLoader currentLoader = getCurrentLoader();
        String positionId = currentLoader != null ? currentLoader.getPositionId() : empty;
        log = TAG + StringLookup.lookup("") + positionId
                + StringLookup.lookup("");
    }

    private AdLoader getRunnerUpLoader(AdLoader winner) {
        AdLoader loader = firstLoader;
        AdLoader result = null;
        if (loader == null) return null;
        while (loader != null) {
            if (loader != winner) {
                if (loader.isBiddingMode() && loader.isBiddingModeS2s()) {
                    if (result == null && loader.curADSourceEcpmPrice != null) {
                        return loader;
                    }
                    Double price = loader.curADSourceEcpmPrice;
                    if (price != null && price > result.curADSourceEcpmPrice) {
                        return loader;
                    }
                }
                if (loader.mHasLoadResult && loader.loadSucceed) {
                    if (result == null && loader.curADSourceEcpmPrice != null) {
                        result = loader;
                    } else if (loader.curADSourceEcpmPrice != null && loader.curADSourceEcpmPrice > result.curADSourceEcpmPrice) {
                        result = loader;
                    }
                }
            }
            loader = loader.getNextLoader();
        }
        return result;
    }
}
