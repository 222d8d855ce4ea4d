/*
 * Coordinates configuration fetches for every registered key and delivers their results. onReady
 * creates the sync manager, service controller and push manager on the worker pool, then starts
 * the timer whose callbacks drive the rest. Until the second timer delay ends, submitted requests
 * wait in a pending queue: onInitialDelay drains it into one sampled, merged batch, and
 * onDelayedStart drains it a second time, retires the queue and starts sync and push. After that,
 * each submission runs alone on the worker pool, and a minute tick polls keys whose HornMeta has
 * expired. Fetch results come back through applyNetResult or applyCachedResult, and controller
 * callbacks run on a separate callback pool.
 */
package com.meituan.android.common.horn2;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.meituan.android.common.horn.Inner;
import com.meituan.android.common.horn.extra.lifecycle.ILifecycleListener;
import com.meituan.android.common.horn.extra.monitor.IHornMonitorService;
import com.meituan.android.common.horn.log.TraceLog;
import com.meituan.android.common.horn.log.TraceLogNode;
import com.meituan.android.common.horn2.storage.FileLocalStorage;
import com.meituan.android.common.horn2.storage.ILocalStorage;
import com.meituan.android.common.horn2.storage.StorageBean;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 配置拉取管理，调度{@link HornServiceController}进行配置拉取
 */
public class HornManager implements TimerController.TimerListener, ILifecycleListener {
    /**
     * The write lock is held while pendingRequests is swapped or nulled, and the read lock while a
     * request is added. An add therefore can never land in a queue that has already been drained.
     * Several adds may share the read lock because the queue itself is concurrent.
     */
    private final ReadWriteLock queueLock = new ReentrantReadWriteLock();
    /**
     * Non-null until onDelayedStart runs. Null tells submitRequest to skip the queue and dispatch
     * at once.
     */
    @GuardedBy("mLaunchLock")
    private Queue<HornConfigRequest> pendingRequests = new ConcurrentLinkedQueue<>();
    // <key, meta>
    private final Map<String, HornMeta> metas = new ConcurrentHashMap<>();

    /**
     * Cleared by onBackground and set by onForeground. isFetchThrottled reads it only on a key's
     * first fetch.
     */
    private boolean active = true;
    private final Random random = new Random();
    private final ILocalStorage localStorage;
    final ActionScheduler actionScheduler = new ActionScheduler();

    private final HornInnerReporter reporter = new HornInnerReporter("manager", 4);

    private final ExecutorService callbackExecutor;
    private final ExecutorService workerExecutor;

    /**
     * Two fixed pools of 10 threads each. Controller callbacks run on their own pool, apart from
     * the fetch work.
     */
    public HornManager(@NonNull ILocalStorage localStorage) {
        this.localStorage = localStorage;
        callbackExecutor = Jarvis.newFixedThreadPool("horn-callback", 10);
        workerExecutor = Jarvis.newFixedThreadPool("horn-worker", 10);
    }

    /**
     * serviceController, sharkPushMgr and syncManager stay null until the worker task started by
     * onReady runs. Methods that dereference them rely on that task having completed.
     */
    @VisibleForTesting
    HornServiceController serviceController;
    @VisibleForTesting
    SharkPushMgr sharkPushMgr;

    @VisibleForTesting
    ISyncManager syncManager;

    private IHornMonitorService monitorService;

    @Override
    public void onReady() {
        Context context = InnerHorn.appContext;
        // The lifecycle listener is registered only when the app context is an Application.
        // Otherwise active stays true permanently.
        if (context instanceof Application) {
            InnerHorn.getConfiguration().lifecycleService().register((Application) context, this);
        }
        localStorage.setContext(InnerHorn.appContext);
        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                monitorService = InnerHorn.getConfiguration().monitorService();
                Inner.monitorService = monitorService;

                Inner.log(new TraceLog(TraceLogNode.SDK_INIT).setType("inner_logic").toString());

                syncManager = new HornSyncManager(HornManager.this, localStorage, InnerHorn.getConfiguration().syncService());
                if (localStorage instanceof FileLocalStorage) {
                    ((FileLocalStorage) localStorage).setMonitorService(monitorService);
                }
                serviceController = new HornServiceController(HornManager.this, localStorage);
                sharkPushMgr = new SharkPushMgr(HornManager.this, InnerHorn.appContext);
                // The timer is scheduled last, so that by the time its callbacks reach this class,
                // every component above has been assigned.
                new TimerController(HornManager.this).scheduleTasks();
            }
        });
    }

    /**
     * 初始延时到时回调，对队列中的请求采样，并合并一次请求
     */
    @Override
    public void onInitialDelay() {
        // Storage centers are initialised before the first batch is read, since fetching and
        // throttling both use storage.
        localStorage.initStorageCenters();

        Queue<HornConfigRequest> queue;
        Lock writeLock = queueLock.writeLock();
        writeLock.lock();
        try {
            queue = this.pendingRequests;
            // A fresh queue replaces the drained one, so requests submitted during this batch wait
            // for the second batch.
            this.pendingRequests = new ConcurrentLinkedQueue<>();
        } finally {
            writeLock.unlock();
        }
        ArrayList<HornConfigRequest> list = new ArrayList<>(queue);
        // Sampling runs before fetchMerged so that the chosen requests are already marked when
        // they are fetched.
        dispatchSampled(list);

        fetchMerged(list, "FirstBatch");
    }

    /**
     * 二段延时到时回调，对队列中的请求采样，并合并一次请求，并启动SyncManager的调度
     */
    @Override
    public void onDelayedStart() {
        Queue<HornConfigRequest> queue;
        Lock writeLock = queueLock.writeLock();
        writeLock.lock();
        try {
            queue = this.pendingRequests;
            // 置null标记为不用排队
            this.pendingRequests = null;
        } finally {
            writeLock.unlock();
        }
        ArrayList<HornConfigRequest> list = new ArrayList<>(queue);
        dispatchSampled(list);

        fetchMerged(list, "SecondBatch");
        // Sync and push start only after the last queued batch has been handed out.
        syncManager.init();
        sharkPushMgr.initOnce();
    }

    private void dispatchSampled(@NonNull final List<HornConfigRequest> requests) {
        IHornMonitorService service = this.monitorService;
        // The monitor's value is the sample space out of 100000. When there is no monitor or the
        // value is not positive, no request in the batch is sampled.
        long sampleDegree = service == null ? 0 : service.getTime();

        for (final HornConfigRequest request : requests) {
            try {
                // A request whose query fails to flush is reported and skips sampling. It stays in
                // the list, so fetchMerged still fetches it.
                request.controller.flushQuery();
            } catch (Throwable t) {
                // 查询参数处理失败，上报并跳过该请求的采样
                reporter.report(new RuntimeException(request.controller.name, t));
                continue;
            }

            if (sampleDegree > 0) {
                runIfSampled(request, sampleDegree);
            }
        }
    }

    /**
     * 单次请求的采样：首次确定采样结果，命中则标记请求
     *
     * @param request      单次请求数据
     * @param sampleDegree 全局采样空间
     */
    private void runIfSampled(HornConfigRequest request, long sampleDegree) {
        HornMeta meta = metas.get(request.controller.name);
        if (meta == null) {
            return;
        }

        // Double-checked under the meta's lock, the decision is made once per meta and then reused
        // by every later request for that key. Keys served by sync are always sampled.
        if (meta.sampled == null) {
            synchronized (meta) {
                if (meta.sampled == null) {
                    if (syncManager.shouldSync(meta.key)) {
                        meta.sampled = true;
                    } else {
                        // For example, sampleDegree 1000 gives nextInt(100000) < 1000, a 1%
                        // chance. Any value of 100000 or more always samples.
                        meta.sampled = random.nextInt(100000) < sampleDegree;
                    }
                }
            }
        }

        if (meta.sampled) {
            request.controller.markRequest();
        }
    }

    /**
     * 获取单个配置：需同步的交由同步管理器处理，否则直接拉取
     *
     * @param request 请求内容
     */
    @WorkerThread
    private void fetchSingle(@NonNull final HornConfigRequest request) {
        // Pending scheduled actions run before anything is dispatched, as in fetchMerged.
        actionScheduler.runAll();

        // On the sync path the request is handed over together with a fallback. The fallback
        // prefixes the source with "backup-" (so "poll" becomes "backup-poll"), fetches directly
        // and releases the request. On the direct path, release happens in the finally block.
        final boolean needSync = syncManager.shouldSync(request.controller.name);
        if (needSync) {
            logTrace(TraceLogNode.SINGLE_FETCH_SYNC, request);
            syncManager.sync(request, new Runnable() {
                @Override
                public void run() {
                    logTrace(TraceLogNode.SINGLE_FETCH_SYNC_BACKUP, request);
                    try {
                        request.source = "backup-" + request.source;
                        serviceController.fetchConfig(request);
                    } finally {
                        request.release();
                    }
                }
            });
        } else {
            logTrace(TraceLogNode.SINGLE_FETCH, request);
            try {
                serviceController.fetchConfig(request);
            } finally {
                request.release();
            }
        }
    }

    /**
     * 合并拉取一批请求：
     * 1.若来源为轮询，所有成员走普通请求
     * 2.若来源非轮询，需同步的成员交由同步管理器处理，其余成员合并走普通请求
     *
     * @param requests 一批同时触发的请求
     * @param source   触发来源
     */
    @WorkerThread
    private void fetchMerged(@NonNull final List<HornConfigRequest> requests, final String source) {
        actionScheduler.runAll();

        if (requests.isEmpty()) {
            return;
        }
        List<HornConfigRequest> directRequests = new ArrayList<>();
        // Poll batches never use sync. onMinuteTick only lets sync keys through when their sync is
        // downgraded, and those keys are fetched directly here.
        final boolean closeSync = TextUtils.equals("poll", source);

        for (final HornConfigRequest request : requests) {
            final boolean needSync = syncManager.shouldSync(request.controller.name);
            if (needSync && !closeSync) {
                logMergeTrace(TraceLogNode.MERGE_FETCH_SYNC, request, source);
                syncManager.sync(request, new Runnable() {
                    @Override
                    public void run() {
                        logMergeTrace(TraceLogNode.MERGE_FETCH_SYNC_BACKUP, request, source);
                        try {
                            request.source = "backup-" + request.source;
                            serviceController.fetchConfig(request);
                        } finally {
                            request.release();
                        }
                    }
                });
            } else {
                logMergeTrace(TraceLogNode.MERGE_FETCH, request, source);
                directRequests.add(request);
            }
        }
        // Queued sync work is committed once per batch, after every member has been sorted.
        syncManager.submitSync();

        if (directRequests.isEmpty()) {
            return;
        }
        try {
            // All non-sync members go out in a single merged fetch, tagged with the trigger
            // source.
            serviceController.fetchConfigs(directRequests, source);
        } finally {
            // Releases the directly fetched requests; the sync manager's requests are released by
            // their fallback.
            for (final HornConfigRequest request : directRequests) {
                request.release();
            }
        }
    }

    /**
     * 提交一个新的请求：初始阶段进入队列，否则由worker线程执行
     *
     * @param request 请求内容
     */
    public void submitRequest(@NonNull final HornConfigRequest request) {
        // The unlocked test is a fast path. The test is repeated under the read lock because
        // onDelayedStart may null the queue in between. Once the queue is null, every call falls
        // through to the worker pool.
        if (pendingRequests != null) {
            Lock readLock = queueLock.readLock();
            readLock.lock();
            try {
                if (pendingRequests != null) {
                    pendingRequests.add(request);
                    return;
                }
            } finally {
                readLock.unlock();
            }
        }
        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (monitorService != null) {
                    // Unlike dispatchSampled, this path passes the monitor's value on even when it
                    // is zero. In that case a key not served by sync records a negative decision.
                    runIfSampled(request, monitorService.getTime());
                }
                try {
                    request.controller.flushQuery();
                    fetchSingle(request);
                } catch (Throwable e) {
                    // Any failure while flushing the query or fetching is reported under the
                    // controller's name, and the request is dropped.
                    reporter.report(new RuntimeException(request.controller.name));
                }
            }
        });
    }

    /**
     * Shark推送回调，为对应配置提交请求
     *
     * @param name 动态推送的key
     * @param uuid 动态推送的uuid
     */
    public void onSharkPush(@NonNull String name, String uuid) {
        Inner.log(new TraceLog(TraceLogNode.SHARK_PUSH_RECEIVE).setType(name).toString());

        // A push for an unknown key, or for a key with no controller, is ignored after being
        // logged.
        HornMeta meta = metas.get(name);
        if (meta == null) {
            return;
        }
        HornConfigController controller = meta.getController();
        if (controller == null) {
            return;
        }
        // Push-triggered requests use the push uuid as their source, allow the cache and skip the
        // fetch throttle, so the pushed change is always fetched from the network.
        submitRequest(new HornConfigRequest(controller)
                .setSource(uuid)
                .enableCache()
                .disableNetwork());
    }

    /**
     * The first registration for a name creates its meta and marks the controller as a first
     * register. Later registrations replace the meta's controller through setController, except
     * blob-callback controllers, which leave the existing one in place.
     */
    public void registerController(HornConfigController controller) {
        HornMeta meta = metas.get(controller.name);
        if (meta != null) {
            if (!controller.isBlobCallback()) {
                meta.setController(controller);
            }
        } else {
            meta = new HornMeta(controller.name);
            meta.setController(controller);
            controller.markFirstRegister();
            metas.put(controller.name, meta);
        }
    }

    /**
     * Removing a meta also discards the key's sampling decision and fetch time. A later
     * registration therefore starts fresh.
     */
    public void removeMeta(@NonNull String key) {
        metas.remove(key);
    }

    /**
     * Data is reported only when a monitor exists and the record's report key is enabled.
     */
    public void reportMonitor(@NonNull MonitorRecord record) {
        IHornMonitorService service = this.monitorService;
        if (service == null) {
            return;
        }
        if (service.isEnabled(record.getReportKey())) {
            service.reportData(record.getReportData());
        }
    }

    /**
     * 判断距离最新的结果回流时间，过滤短期重复请求，
     * 同时记录当前请求的时间
     */
    public boolean isFetchThrottled(@NonNull StorageBean bean, @NonNull MonitorRecord record) {
        // A bean with a debug value is always throttled. A bean with no cached value is never
        // throttled, because otherwise there would be nothing to serve.
        if (bean.debug != null) {
            return true;
        }
        if (bean.tempValue == null) {
            return false;
        }
        HornMeta meta = metas.get(bean.key);
        if (meta == null) {
            return false;
        }
        long current = HornUtils.currentTime();
        // Outside the main process, the persisted request time is also read, so fetches made by
        // other processes count. The main process relies on its in-memory time only.
        long posterior = ProcessUtils.isMainProcess(InnerHorn.appContext) ? 0 : localStorage.getRequestLong(bean.key);

        synchronized (meta) {
            long last = Math.max(posterior, meta.lastFetchTime);
            meta.lastFetchTime = last;

            // On a first fetch, the time is recorded and the fetch is throttled only when storage
            // reports a frequent launch and the app is in the foreground.
            if (last == 0) {
                meta.lastFetchTime = current;
                localStorage.setRequestLong(bean.key, current);
                return localStorage.isFrequentLaunch() && active;
            } else {
                long timeGap = current - last;
                record.requestInterval = timeGap;
                // Example: with cacheDuration 5, the window is 300000 ms. A gap of 120000 ms is
                // throttled and leaves the stored time unchanged, while a gap of 300000 ms or more
                // proceeds and stores the current time. markSkipped's value of 1 always produces a
                // large gap.
                if (timeGap < bean.cacheDuration * 60L * 1000L) {
                    return true;
                }
                meta.lastFetchTime = current;
                localStorage.setRequestLong(bean.key, current);
                return false;
            }
        }
    }

    @Nullable
    public HornConfigRequest createRequest(@NonNull String key) {
        // Returns null for an unregistered key or a meta without a controller. The query is
        // flushed before the request is built.
        HornMeta meta = metas.get(key);
        if (meta == null) {
            return null;
        }
        HornConfigController controller = meta.getController();
        if (controller == null) {
            return null;
        }
        controller.flushQuery();
        return new HornConfigRequest(controller);
    }

    /**
     * The in-memory time and the persisted time are both updated, so throttling in this process
     * and in others sees the fetch.
     */
    public void markFetched(@NonNull String key) {
        HornMeta meta = metas.get(key);
        if (meta == null) {
            return;
        }
        final long now = HornUtils.currentTime();
        meta.lastFetchTime = now;
        localStorage.setRequestLong(key, now);
    }

    public void applyCachedResult(@NonNull MonitorRecord record,
                                  @NonNull HornConfigRequest request, boolean is304) {
        HornConfigController controller = request.controller;
        StorageBean bean = localStorage.getStorageBean(controller.name, 0);
        // Nothing is marked unless a cached value exists. A 304 refreshes the poll max-age and
        // marks the controller as server-confirmed with the cached version. Otherwise a
        // cache-enabled request is marked as cache-only.
        if (bean.tempValue != null) {
            if (is304) {
                HornMeta meta = metas.get(controller.name);
                if (meta != null) {
                    meta.setMaxAge(bean.pollDuration);
                }
                controller.markServerConfirm(true, bean.version);
            } else if (request.useCache) {
                controller.markOnlyCache(bean.version);
            }
        }
        Inner.log(new TraceLog(TraceLogNode.APPLY_FROM_CACHE).setType(bean.key)
                .addExtra("version", bean.version)
                .addExtra("eTag", bean.etag)
                .addExtra("oldDomain", bean.oldDomain)
                .addExtra("is304", is304)
                .addExtra("dispatchCallback", request.useCache)
                .addExtra("callback", controller.callback.hashCode())
                .addExtra("mode", record.mode)
                .addExtra("source", record.source)
                .addExtra("customParams", controller.queryString)
                .toString());
        // The callback fires only for cache-enabled requests. The cache flag passed on is true
        // unless the bean is over time.
        if (request.useCache) {
            record.setEtag(bean.etag);
            record.setVersion(bean.version);
            notifyCallback(bean.customer, !bean.overTime, controller, record);
        }
    }

    public void applyNetResult(@NonNull StorageBean bean, @NonNull MonitorRecord record,
                               @NonNull HornConfigController controller) {
        record.setEtag(bean.etag);
        record.setVersion(bean.version);

        // The server's poll duration becomes the key's max-age in minutes, which
        // getExpiredController uses to schedule the next poll.
        HornMeta meta = metas.get(bean.key);
        if (meta != null) {
            meta.setMaxAge(bean.pollDuration);
        }
        Inner.log(new TraceLog(TraceLogNode.APPLY_FROM_NET).setType(bean.key)
                .addExtra("version", bean.version)
                .addExtra("eTag", bean.etag)
                .addExtra("oldDomain", bean.oldDomain)
                .addExtra("mode", record.mode)
                .addExtra("source", record.source)
                .addExtra("customParams", controller.queryString)
                .addExtra("callback", controller.callback.hashCode())
                .toString());

        controller.markServerConfirm(false, bean.version);

        notifyCallback(bean.customer, !bean.overTime, controller, record);
    }

    /**
     * Sets the meta's fetch time to the marker value 1. getExpiredController treats that as
     * expired, so the key is picked up on the next minute tick.
     */
    public void suppressPolling(@NonNull HornConfigRequest request) {
        HornMeta meta = metas.get(request.controller.name);
        if (meta == null) {
            return;
        }
        meta.markSkipped();
    }

    private void notifyCallback(@Nullable final String result, final boolean needCache,
                                @NonNull final HornConfigController controller,
                                @NonNull final MonitorRecord record) {
        // The controller's callback runs first, and the record is reported only after it returns,
        // on the same callback thread.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                controller.onResult(record, needCache, result);
                reportMonitor(record);
            }
        });
    }

    @Override
    public void onBackground() {
        active = false;
    }

    @Override
    public void onForeground() {
        active = true;
    }

    /**
     * These accessors delegate to serviceController and need onReady's worker task to have
     * assigned it.
     */
    @NonNull
    public HornService getService(boolean useRetry) {
        return serviceController.getService(useRetry);
    }

    public int getCurrentVersion() {
        return serviceController.getBatchType();
    }

    @NonNull
    public HornService getFallbackService(boolean useRetry) {
        return serviceController.getSharkService(useRetry);
    }

    /**
     * 是否启用了重试服务
     */
    public boolean isServiceReady() {
        return serviceController.isUseRetry();
    }

    /**
     * {@link TimerController}每次心跳回调，扫描{@link HornMeta}，获取过期的配置进行刷新
     */
    @Override
    public void onMinuteTick() {
        List<HornConfigRequest> requests = new ArrayList<>();
        final long current = HornUtils.currentTime();

        for (HornMeta meta : metas.values()) {
            // Configs that sync serves are not polled, unless their sync has been downgraded
            if (syncManager.shouldSync(meta.key) && !syncManager.isDowngraded(meta.key)) {
                continue;
            }
            HornConfigController config = meta.getExpiredController(current);
            if (config != null) {
                config.incrementPollTimes();
                HornConfigRequest request = new HornConfigRequest(config).setSource("poll");
                // Controllers not yet served get a cache-enabled poll request.
                if (config.isNotServed()) {
                    request.enableCache();
                }
                requests.add(request);
            }
        }
        if (!requests.isEmpty()) {
            // Passing "poll" as the source makes fetchMerged fetch every member directly.
            fetchMerged(requests, "poll");
        }
    }

    boolean isSyncEnabled(@NonNull String key) {
        return syncManager.isSyncEnabled(key);
    }

    private void logTrace(@NonNull TraceLogNode node, @NonNull HornConfigRequest request) {
        // Trace logs are dropped when there is no monitor. logMergeTrace follows the same rule and
        // adds the batch trigger source.
        if (monitorService != null) {
            TraceLog log = new TraceLog(node)
                    .setType(request.controller.name)
                    .addExtra("source", request.source);
            monitorService.log(log.toString());
        }
    }

    private void logMergeTrace(@NonNull TraceLogNode node, @NonNull HornConfigRequest request, String source) {
        if (monitorService != null) {
            TraceLog log = new TraceLog(node)
                    .setType(request.controller.name)
                    .addExtra("source", request.source)
                    .addExtra("triggerSource", source);
            monitorService.log(log.toString());
        }
    }

    public boolean hasStoredKey(@NonNull String key) {
        // This checks the storage's debug type list, not the stored configs. hasCache checks the
        // stored configs instead.
        return localStorage.getDebugTypes().contains(key);
    }

    /**
     * Whether this device holds a stored config for key.
     */
    public boolean hasCache(@NonNull String key) {
        return localStorage.getStorageBean(key, 0).tempValue != null;
    }

    public boolean hasMeta(@Nullable String key) {
        return metas.containsKey(key);
    }
}
