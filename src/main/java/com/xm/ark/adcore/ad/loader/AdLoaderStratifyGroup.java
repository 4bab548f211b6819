package com.xm.ark.adcore.ad.loader;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.cache.AdCachePool;
import com.xm.ark.adcore.ad.loader.cache.CacheDefaults;
import com.xm.ark.adcore.ad.loader.config.AdConfigCenter;
import com.xm.ark.adcore.ad.loader.manager.CacheBindManager;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.managers.BidRecordManager;
import com.xm.ark.base.utils.thread.ThreadUtils;
import com.xmiles.step_xmiles.StringLookup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.LogReporter;

// 分层广告加载组：以双向链表管理本组的 AdLoader
public abstract class AdLoaderStratifyGroup {
    protected final Context context;
    protected final AdWorker worker;
    protected final AdWorkerParams workerParams;
    protected final int stratifyType;
    protected final String sourceSessionId;
    protected final @Nullable String sourceKey;
    protected final String workerId;
    protected @Nullable IAdListener2 adListener;

    protected AdLoader firstLoader; // 初始节点
    protected AdLoader lastLoader;  // 尾部节点

    protected String positionId; // 广告位ID
    protected boolean bidRecorded; // 竞价记录标记
    protected boolean biddingEnabled;
    protected boolean preloadOnly;
    protected boolean isSwitched; // 缓存命中时切换标记
    protected boolean hasSucceedLoader;

    protected final int groupId;
    protected long startTime;
    protected boolean stopped;
    protected AdLoaderStratifyGroup nextGroup; // 策略组链表
    public String TAG;
    public String description;
    protected List<AdLoader> loaders;
    protected boolean configEnabled;

    protected StringBuffer logBuffer;

    protected CacheBindManager.CacheBinding cachedResult; // 缓存的广告结果


    public AdLoaderStratifyGroup(StratifyGroupBuilder builder) {
        worker = builder.getWorker();
        positionId = builder.getPositionId();
        stratifyType = builder.getStratifyType();
        sourceSessionId = builder.getSourceSessionId();
        workerId = worker.getWorkerId();
        adListener = builder.getListener();
        workerParams = builder.getWorkerParams();
        context = builder.getContext();
        groupId = builder.getGroupId();
        stopped = false;
        description = worker.getTag() + StringLookup.decode("");
        loaders = new ArrayList<>();
        configEnabled = AdConfigCenter.getInstance().isConfigEnabled();

        logBuffer = new StringBuffer();
        preloadOnly = builder.isPreloadOnly();
        sourceKey = builder.getSourceKey();
    }

    /**
     * 清空首节点
     *
     * @param resetCurrent 是否同时销毁首节点
     */
    public void releaseHead(boolean resetCurrent) {
        if (null == firstLoader) {
            return;
        }

        if (resetCurrent) {
            firstLoader.destroy();
        }

        firstLoader = null;
    }

    /**
     * 没有下一组且链表已全部处理时，加载下一组
     */
    protected void updateStratifyState() {
        if (null == nextGroup && isChainValid()) {
            String str = TAG + StringLookup.decode("");
            loadNextGroup();
        }
    }

    /**
     * 展示广告
     */
    public abstract void showAd(Activity activity, int posId);

    protected void postFailureToUi(AdLoader loader) {
        ThreadUtils.runInUIThread(() -> onLoaderFailed(loader), false);
    }

    protected void postBidFailureToUi(AdLoader loader) {
        ThreadUtils.runInUIThread(() -> onLoaderFailedBid(loader), false);
    }

    protected int compareLoaders(AdLoader oldLoader, AdLoader newLoader) {
        // 按价格，优先级和权重二次排序
        if (oldLoader == null || newLoader == null) {
            if (oldLoader != null && newLoader == null) {
                return 1;
            }
            if (oldLoader == null && newLoader != null) {
                return -1;
            }

            return 0;
        }

        if (oldLoader.getEcpm() == newLoader.getEcpm()) {
            if (oldLoader.getPriority() == newLoader.getPriority()) {
                return oldLoader.getWeight() > newLoader.getWeight() ? 1 : -1;
            }
            return oldLoader.getPriority() > newLoader.getPriority() ? 1 : -1;
        }

        return oldLoader.getEcpm() > newLoader.getEcpm() ? 1 : -1;
    }

    protected void bindCache(String logPrefix, double newBidECPM, AdLoaderStratifyGroup cacheBindGroup) {
        String targetSessionId = cacheBindGroup != null ? cacheBindGroup.sourceKey : null;
        String bindLog = this.TAG + StringLookup.decode("") + targetSessionId + StringLookup.decode("") + newBidECPM + StringLookup.decode("");
        CacheBindManager.CacheBinding newResult = null;
        if (cacheBindGroup != null) {
            newResult = CacheBindManager.bind(cacheBindGroup.sourceKey, newBidECPM, logPrefix);
        }

        this.cachedResult = newResult;
        if (newResult == null) {
            String str = this.TAG + StringLookup.decode("") + targetSessionId + StringLookup.decode("") + newBidECPM + StringLookup.decode("");
        } else {
            String str = this.TAG + StringLookup.decode("") + targetSessionId + StringLookup.decode("") + newBidECPM + StringLookup.decode("") + newResult;
        }

        AdLoaderStratifyGroup next = cacheBindGroup;
        while (next != null) {
            next.cachedResult = newResult;
            next = next.nextGroup;
        }
    }

    public void setNextGroup(AdLoaderStratifyGroup nextGroup) {
        if (nextGroup.getClass() != this.getClass()) {
            throw new IllegalArgumentException(StringLookup.decode(""));
        }

        this.nextGroup = nextGroup;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStratifyType() {
        return stratifyType;
    }

    protected AdLoader getWorkerLoader(boolean updateBidInfo) {
        return worker.getCurrentLoader(updateBidInfo);
    }

    public void cacheLoader(String codeId, AdLoader cacheLoader) {
        worker.cacheLoader(codeId, cacheLoader);
    }

    protected void clearWorkerCache(AdLoader cacheLoader) {
        worker.clearCache(positionId);
    }

    protected AdLoader[] findAllLoaders(AdLoader builderLoader, boolean includeHead) {
        return AdLoaderFinder.findLoaders(sourceSessionId, worker, builderLoader, includeHead, false);
    }

    protected int indexOfLoader(AdLoader targetLoader) {
        AdLoader node = firstLoader;
        if (node == null) {
            return -1;
        }

        int index = 0;
        while (node != null) {
            if (node == targetLoader) {
                break;
            }

            node = node.getNextLoader();
            index++;
        }

        return index;
    }

    public int getLoaderCount() {
        AdLoader node = firstLoader;
        int count = 0;
        while (node != null) {
            node = node.getNextLoader();
            count++;
        }
        return count;
    }

    protected boolean attachLoader(AdLoader preloadLoader) {
        // 尝试使用缓存中的广告作为本组首节点
        if (worker == null) {
            return false;
        }

        if (!worker.isCacheSupported()) {
            String str = TAG + StringLookup.decode("");
            return false;
        }

        // 1. 查找可用的缓存
        AdLoader cachedLoader = AdCachePool.getInstance().peekLoader(worker.getCacheScope(), worker.getCachePositionId(), worker.getCacheExtra());
        if (cachedLoader != null) {
            if (cachedLoader.getTargetWorker() != worker) {
                // 缓存bean所属worker和当前worker不一致，缓存拿

                String str = TAG + StringLookup.decode("");
                if (preloadLoader == null) {
                    // 尝试从缓存中拿新对象
                    AdLoader tmp = AdCachePool.getInstance().pollLoader(worker.getCacheScope(), worker.getCachePositionId(), worker.getCacheExtra());
                    if (tmp != null) {
                        str = TAG + StringLookup.decode("");
                        logBuffer.append(StringLookup.decode(""));
                        attachFirstLoader(tmp);
                        isSwitched = true;
                        return true;
                    }
                } else if (preloadLoader.getEcpm() < cachedLoader.getEcpm()) {
                    str = TAG + StringLookup.decode("");

                    AdLoader tmp = AdCachePool.getInstance().pollLoader(worker.getCacheScope(), worker.getCachePositionId(), worker.getCacheExtra());
                    if (tmp != null) {
                        // 预加载的和缓存的比，预加载的价格低时，复用缓存，预加载放入缓存
                        logBuffer.append(StringLookup.decode(""));
                        dropLoader(preloadLoader);
                        // 入缓存
                        cacheLoader(workerId, preloadLoader);
                        if (preloadLoader.getTargetWorker() != null) {
                            preloadLoader.getTargetWorker().onLoaderCached(preloadLoader.getSessionId(), preloadLoader);
                        }

                        logBuffer.append(StringLookup.decode(""));
                        attachFirstLoader(tmp);
                        return true;
                    }
                }
            } else {
                // 缓存属于当前worker，不需要额外操作
                String str = TAG + StringLookup.decode("");
            }
            return false;
        }

        // 缓存中不存在
        String str = TAG + StringLookup.decode("");
        boolean enabledCacheManager = CacheEnableManager.getInstance().isEnabled(worker.getCachePositionId(), CacheDefaults.defaultFor(worker.getCachePositionId()));
        if (preloadLoader != null || !enabledCacheManager) {
            if (!enabledCacheManager) {
                str = StringLookup.decode("") + worker.getCachePositionId() + StringLookup.decode("");
            }
            return false;
        }

        str = TAG + StringLookup.decode("");
        AdLoader tmp = AdCachePool.getSharedPool().pollSharedLoader(worker.getSharedCacheKey());
        if (tmp != null) {
            str = TAG + StringLookup.decode("") + tmp.getPositionId() + StringLookup.decode("") + tmp.getEcpmByProperty();

            logBuffer.append(StringLookup.decode(""));
            attachFirstLoader(tmp);
            isSwitched = true;
            return true;
        }

        return false;
    }


    protected boolean hasCachedResult() {
        return worker != null && worker.hasCache(positionId);
    }

    public void clearListener() {
        adListener = null;

        if (nextGroup != null) {
            nextGroup.clearListener();
        }
    }

    public String getPositionId() {
        return positionId;
    }

    public abstract AdLoader getLoader(boolean isCompareWeight);

    // 设置新的首节点；若该节点未归属任何分组，先从原链表断开再挂到本组
    public void attachFirstLoader(AdLoader loader) {
        logBuffer.append(StringLookup.decode(""));
        firstLoader = loader;
        lastLoader = firstLoader;
        if (loader.getParentAdLoaderStratifyGroup() == null) {
            logBuffer.append(StringLookup.decode(""));
            dropLoader(loader);
            firstLoader = loader;
            lastLoader = firstLoader;
            firstLoader.setParentAdLoaderStratifyGroup(this);
        }
    }

    private void onLoaderFailedBid(AdLoader loser) {
        if (loser.hasCallBackADLoadORADFailed) {
            return;
        }
        loser.markParentHasProcess();
        loser.hasCallBackADLoadORADFailed = true;

        notifyBidLoadFailed(loser);

        if (bidRecorded) {
            // 通知竞价记录：加载失败
            BidRecordManager.getInstance().notifyLoaded(
                    false,
                    loser.getStatisticsAdBean().getSessionId(),
                    loser.getSourceSessionId(),
                    loser.getStatisticsAdBean().getAdPosId(),
                    loser.getPositionId(),
                    loser.getPositionType(),
                    loser.getStatisticsAdBean().getTrueEcpm(),
                    loser.getStatisticsAdBean().getSourceId(),
                    false,
                    System.currentTimeMillis());
        }
    }

    protected abstract void notifyBidLoadFailed(AdLoader loader);

    public void dropLoader(AdLoader loader) {
        removeLoader(loader, true);
    }

    protected boolean isHeadEmpty() {
        return firstLoader == null;
    }

    public void insertLoader(AdLoader loader) {
        logBuffer.append(StringLookup.decode("")).append(loader.getPositionId()).append(StringLookup.decode("")).append(loader.getWeight()).append(StringLookup.decode(""));
        // 尝试插入链表头，断开其他连接
        if (loader == firstLoader) {
            return;
        }

        logBuffer.append(StringLookup.decode(""));
        removeLoader(loader, false);

        // 链表非空时接到原首节点之前，否则成为唯一节点
        if (null != firstLoader) {
            firstLoader.setPreLoader(loader);
            loader.setNextLoader(firstLoader);

            if (firstLoader.getNextLoader() == null) {
                lastLoader = firstLoader;
            }
        } else {
            loader.setPreLoader(null);
            loader.setNextLoader(null);
            lastLoader = loader;
        }

        firstLoader = loader;
        firstLoader.setParentAdLoaderStratifyGroup(this);

        // 修改顺序索引
        int index = indexOfLoader(loader);
        firstLoader.setCurrentIndex(index);
    }

    public void addLoader(AdLoader loader) {
        logBuffer.append(StringLookup.decode("")).append(loader.getPositionId()).append(StringLookup.decode("")).append(loader.getWeight()).append(StringLookup.decode(""));
        // 直接加入到链表尾
        if (firstLoader == null) {
            firstLoader = loader;
        } else {
            lastLoader.setNextLoader(loader);
            loader.setPreLoader(lastLoader);
        }
        lastLoader = loader;
        loader.setParentAdLoaderStratifyGroup(this);

        int index = indexOfLoader(loader);
        loader.setCurrentIndex(index);
    }

    protected AdLoader createLoader(String sourceKey, int stratifyType) {
        return worker.createLoader(sourceKey, positionId, stratifyType);
    }


    protected AdLoader resolveLoader(AdLoader groupLead, boolean createNew) {
        return AdLoaderFinder.findLoader(sourceSessionId, worker, groupLead, createNew);
    }

    public AdLoader getCurrentLoader() {
        return getLoader(true);
    }

    protected abstract void loadNextGroup();

    public abstract void startLoading();

    public boolean isInitialized() {
        return hasSucceedLoader;
    }

    /**
     * 当前广告源展示广告；没有时回调展示失败
     */
    protected void showCurrentLoader(Activity activity) {
        AdLoader loader = getCurrentLoader();
        if (loader == null) {
            notifyShowFailed(new ErrorInfo(ErrorInfo.NO_AD, positionId));
            return;
        }
        loader.show(activity);
    }

    protected void notifyShowFailed(ErrorInfo errorInfo) {
        if (adListener == null) {
            return;
        }

        adListener.onAdShowFailed(errorInfo);
    }

    public void removeLoader(AdLoader loader, boolean isDestroy) {
        // 从链表清除
        logBuffer.append(StringLookup.decode("")).append(loader.getPositionId()).append(StringLookup.decode("")).append(loader.getWeight()).append(StringLookup.decode(""));
        detachLoader(loader, isDestroy);
    }


    /**
     * 删除指定loader
     *
     * @param loader
     */
    private void detachLoader(AdLoader loader, boolean destroy) {
        if (loader == null) {
            return;
        }

        AdLoaderStratifyGroup holderGroup = loader.getParentAdLoaderStratifyGroup();
        if (holderGroup == this) {
            // 在本组链表中查找该节点
            AdLoader tmp = firstLoader;
            if (loader != firstLoader) {
                while (tmp != null) {
                    if (tmp == loader) {
                        break;
                    }
                    tmp = tmp.getNextLoader();
                }
                if (tmp == firstLoader) {
                    tmp = null;
                }
            }

            if (tmp != null) {
                if (tmp == firstLoader) {
                    // 要删除的是头部节点，头部链表上移
                    firstLoader = firstLoader.getNextLoader();
                } else if (tmp == lastLoader) {
                    // 要删除的是尾节点，前面置空下个节点
                    lastLoader = tmp.getPreLoader();
                    if (tmp.getPreLoader() != null) {
                        tmp.getPreLoader().setNextLoader(null);
                    }
                } else {
                    // 常规替换操作
                    if (tmp.getPreLoader() != null) {
                        tmp.getPreLoader().setNextLoader(tmp.getNextLoader());
                    }
                    if (tmp.getNextLoader() != null) {
                        tmp.getNextLoader().setPreLoader(tmp.getPreLoader());
                    }
                }

                tmp.setPreLoader(null);
                tmp.setNextLoader(null);
            }
            if (destroy) {
                loader.disconnect();
            }
        } else if (holderGroup != null) {
            holderGroup.detachLoader(loader, destroy);
        } else {
            if (loader.getPreLoader() != null || loader.getNextLoader() != null) {
                logBuffer.append(StringLookup.decode(""));
                logBuffer.append(StringLookup.decode(""));
            }
        }
    }

    public boolean isSwitched() {
        return isSwitched;
    }


    public boolean isBiddingEnabled() {
        return biddingEnabled;
    }

    /**
     * 链表空，或全部加载失败
     */
    public boolean isAllLoadedFailed() {
        AdLoader ptr = firstLoader;
        while (ptr != null) {
            // 任意一个未加载
            if (!ptr.mHasLoadResult) {
                return false;
            } else if (ptr.loadSucceed) {
                return false;
            }
            ptr = ptr.getNextLoader();
        }

        return true;
    }

    public AdLoaderStratifyGroup getNextGroup() {
        return nextGroup;
    }

    public boolean isPeekLoader(AdLoader targetLoader) {
        AdLoader peekLoader = getLoader(false);
        return peekLoader != null && peekLoader == targetLoader;
    }

    public AdWorker getWorker() {
        return worker;
    }

    private void onLoaderFailed(AdLoader loser) {
        if (loser.hasCallBackADLoadORADFailed) {
            return;
        }
        loser.markParentHasProcess();
        loser.hasCallBackADLoadORADFailed = true;

        notifyLoadFailed(loser);
    }

    protected abstract void notifyLoadFailed(AdLoader loader);

    public abstract boolean hasPendingLoad();

    /**
     * 判断当前节点之前（权重不高于它）的节点是否都已加载失败。
     */
    protected boolean isPrecedingAllFailed(AdLoader targetLoader) {
        AdLoader ptr = firstLoader;
        while (ptr != targetLoader) {

            // 除了自己，前置链条广告全部加载失败了
            if (!ptr.mHasLoadResult) {
                return false;
            } else if (ptr.loadSucceed) {
                return false;
            }

            ptr = ptr.getNextLoader();
            if (ptr == null) {
                break;
            }
            if (ptr.getWeight() > targetLoader.getWeight()) {
                break;
            }
        }
        return true;
    }

    protected AdLoader selectBest(List<AdLoader> loaderList) {
        if (loaderList == null || loaderList.size() == 0) {
            return null;
        }

        AdLoader loader = null;
        for (AdLoader node : loaderList) {
            if (!node.isHasTransferShow() && node.loadSucceed) {
                if (loader == null) {
                    loader = node;
                } else if (loader.getEcpm() < node.getEcpm()) {
                    loader = node;
                } else if (loader.getEcpm() == node.getEcpm()) {
                    if (loader.getPriority() < node.getPriority()) {
                        loader = node;
                    } else if (loader.getPriority() == node.getPriority()) {
                        if (loader.getWeight() < node.getWeight()) {
                            loader = node;
                        }
                    }
                }
            }
        }

        return loader;
    }

    private void appendChain(AdLoader start, AdLoader end) {
        while (start != null) {
            logBuffer.append(start.getPositionId());
            logBuffer.append(StringLookup.decode(""));
            if (start == end) {
                start = null;
            } else {
                start = start.getNextLoader();
            }
        }
    }

    /**
     * 链表中所有节点都已处理时返回 true；发现回环时记录日志并断开回环
     */
    protected boolean isChainValid() {
        AdLoader node = firstLoader;
        Set<AdLoader> set = new HashSet<>();
        while (node != null) {
            if (!node.isParentHasProcess()) {
                return false;
            }

            if (set.contains(node)) {
                logBuffer.append(StringLookup.decode(""));

                appendChain(firstLoader, node);
                logBuffer.append(StringLookup.decode(""));

                AdLoader pre = node.getPreLoader();
                if (pre != null) {
                    pre.setNextLoader(null);
                }
                LogReporter.report(1, logBuffer.toString());
                return true;
            }

            set.add(node);
            node = node.getNextLoader();
        }

        return true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public String getSourceSessionId() {
        return sourceSessionId;
    }
}
