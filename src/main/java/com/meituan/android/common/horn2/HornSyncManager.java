/*
 * Routes config requests through a sync service instead of ordinary fetches when the cached
 * "horn_refactor" config enables the key and the code runs in the main process. sync() sends each
 * request to a per-key SyncStatus. That object queues requests, opens a sync client and reacts to
 * its callbacks: synced data, no change, version upgrade or failure. It either finishes requests
 * from stored data, answers them from cache, or hands itself to HornSyncFetcher for a network
 * fetch. parseConfig is run lazily, once, and decides which keys are enabled through a whitelist
 * or a blacklist.
 */
package com.meituan.android.common.horn2;

import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.meituan.android.common.horn.Inner;
import com.meituan.android.common.horn.extra.sync.ISyncCallback;
import com.meituan.android.common.horn.extra.sync.ISyncClient;
import com.meituan.android.common.horn.extra.sync.ISyncService;
import com.meituan.android.common.horn.extra.uuid.IUUIDService;
import com.meituan.android.common.horn.log.TraceLog;
import com.meituan.android.common.horn.log.TraceLogNode;
import com.meituan.android.common.horn2.storage.ILocalStorage;
import com.meituan.android.common.horn2.storage.StorageBean;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HornSyncManager implements ISyncManager {

    private final HornManager hornManager;
    private final ILocalStorage localStorage;
    //Pike相关开关配置
    private volatile Boolean syncDefaultSwitch;
    //Pike发生异常时是否降级全部请求
    private volatile boolean syncDowngradeSwitch = false;

    /**
     * Whitelist, read only when the default switch is off; null means no key is enabled.
     */
    @GuardedBy("this")
    @VisibleForTesting
    volatile Set<String> syncConfigs = null;
    /**
     * Blacklist, read only when the default switch is on; null means every key is enabled.
     */
    @GuardedBy("this")
    @VisibleForTesting
    volatile Set<String> syncConfigsBlacklist = null;

    /**
     * One status per key, created lazily by sync(); the concurrent map lets isDowngraded read
     * without taking the manager lock.
     */
    @VisibleForTesting
    final Map<String, SyncStatus> syncStatuses = new ConcurrentHashMap<>();

    private HornSyncFetcher fetcher;
    private final ISyncService syncService;

    public HornSyncManager(@NonNull HornManager hornManager, @NonNull ILocalStorage localStorage, @Nullable ISyncService syncService) {
        this.hornManager = hornManager;
        this.localStorage = localStorage;
        this.fetcher = new HornSyncFetcher(new HornServiceController(hornManager, localStorage));
        this.syncService = syncService;
    }

    @Override
    public void init() {
        // Nothing starts without a sync service or outside the main process; otherwise the fetcher
        // is started, then the service is started on a background executor.
        if (syncService == null || !ProcessUtils.isMainProcess(InnerHorn.appContext)) {
            return;
        }
        fetcher.start();
        triggerSync();
    }

    @Override
    public boolean isDowngraded(@NonNull String key) {
        if (syncService == null || !ProcessUtils.isMainProcess(InnerHorn.appContext)) {
            return false;
        }
        SyncStatus status = syncStatuses.get(key);
        if (status == null) {
            return false;
        }
        return status.isDowngraded();
    }

    @Override
    public boolean isSyncEnabled(@NonNull String key) {
        // Double-checked lazy parse: null means not parsed yet, and parseConfig assigns a non-null
        // value on every path, so the unboxing below never sees null.
        if (syncDefaultSwitch == null) {
            synchronized (this) {
                if (syncDefaultSwitch == null) {
                    parseConfig(InnerHorn.getCachedContent("horn_refactor"));
                }
            }
        }
        // Example: default on with blacklist ["a"] gives "a" false and "b" true; default off with
        // whitelist ["a"] enables only "a".
        if (syncDefaultSwitch) {
            return syncConfigsBlacklist == null || !syncConfigsBlacklist.contains(key);
        } else {
            return syncConfigs != null && syncConfigs.contains(key);
        }
    }

    @Override
    public void sync(@NonNull HornConfigRequest request, @NonNull Runnable callback) {
        String key = request.controller.name;
        // Keys that are not synced run the callback at once and create no status.
        if (!shouldSync(key)) {
            callback.run();
            return;
        }
        SyncStatus status = syncStatuses.get(key);
        // Creation is repeated under the manager lock so two threads cannot install two statuses
        // for one key.
        if (status == null) {
            synchronized (this) {
                status = syncStatuses.get(key);
                if (status == null) {
                    status = new SyncStatus(key);
                    syncStatuses.put(key, status);
                }
            }
        }
        // Version -1 marks an ordinary request, so isConfigChanged never treats it as newer than
        // storage.
        status.submitRequest(request, -1, callback);
    }

    @Override
    public void submitSync() {
        if (syncService == null || !ProcessUtils.isMainProcess(InnerHorn.appContext)) {
            return;
        }
        fetcher.submitSync();
    }

    @Override
    public boolean shouldSync(@NonNull String key) {
        if (syncService == null || !ProcessUtils.isMainProcess(InnerHorn.appContext)) {
            return false;
        }
        return isSyncEnabled(key);
    }

    @VisibleForTesting
    void parseConfig(@Nullable String config) {
        Inner.log(new TraceLog(TraceLogNode.INIT_SYNC_CONFIGS).setType("inner_logic")
                .addExtra("horn_refactor", config).toString());
        if (config == null) {
            syncDefaultSwitch = false;
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            syncDefaultSwitch = jsonObject.optBoolean("sync_default_switch", false);


            // Only the list for the chosen mode is read; a missing array leaves that set at its
            // previous value, and the other set is untouched.
            if (syncDefaultSwitch) {
                JSONArray syncConfigsBlacklistArray = jsonObject.optJSONArray("sync_configs_blacklist");
                if (syncConfigsBlacklistArray != null) {
                    Set<String> syncConfigsBlacklistTmp = new HashSet<>();
                    for (int i = 0; i < syncConfigsBlacklistArray.length(); i++) {
                        syncConfigsBlacklistTmp.add(syncConfigsBlacklistArray.getString(i));
                    }
                    this.syncConfigsBlacklist = syncConfigsBlacklistTmp;
                }
            } else {
                JSONArray syncConfigsArray = jsonObject.optJSONArray("sync_configs");
                if (syncConfigsArray != null) {
                    Set<String> syncConfigsTmp = new HashSet<>();
                    for (int i = 0; i < syncConfigsArray.length(); i++) {
                        syncConfigsTmp.add(syncConfigsArray.getString(i));
                    }
                    this.syncConfigs = syncConfigsTmp;
                }
            }

            boolean resyncSwitch = jsonObject.optBoolean("resync_switch", true);
            // With a null sync service this call throws, and the catch turns the default switch
            // off.
            syncService.setReSyncEnabled(resyncSwitch);

            syncDowngradeSwitch = jsonObject.optBoolean("sync_downgrade_switch", true);
        } catch (Throwable e) {
            // Any failure, such as invalid JSON or a bad array entry, turns default mode off; a
            // set already assigned before the failure stays.
            syncDefaultSwitch = false;
        }
    }

    @VisibleForTesting
    void triggerSync() {
        Jarvis.obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                syncService.start(InnerHorn.appContext);
            }
        });
    }

    /**
     * Per-key state machine: IDLE opens a client and moves to SYNCING; SYNCING, FALLBACK and
     * FAILED only queue requests; CHECKING means a sync has settled, so new requests are compared
     * against storage. It also serves as the fetcher's request and the client's callback.
     */
    class SyncStatus implements ISyncCallback, HornSyncFetcher.ISyncRequest {
        public static final int STATE_IDLE = 0;
        public static final int STATE_SYNCING = 1;
        public static final int STATE_FALLBACK = 2;
        public static final int STATE_CHECKING = 3;
        public static final int STATE_FAILED = 4;

        @GuardedBy("this")
        @VisibleForTesting
        final LinkedList<RequestWithBack> pendingRequests = new LinkedList<>();

        private final String key;
        @GuardedBy("this")
        @VisibleForTesting
        volatile int state;
        @VisibleForTesting
        volatile ISyncClient syncClient = null;

        /**
         * Request created for a version-upgrade notice; the sync client is cancelled once no such
         * request is outstanding.
         */
        @GuardedBy("this")
        @VisibleForTesting
        volatile HornConfigRequest upgradeRequest;

        /**
         * Queued request chosen by shouldSync whose query and version the fetcher uses; it is
         * cleared on completion, failure or fallback so the next round picks again.
         */
        private RequestWithBack latestRequest;
        volatile boolean downgraded = false;

        SyncStatus(String key) {
            this.key = key;
            this.state = STATE_IDLE;
        }

        /**
         * Pike失败回退到Horn批量请求
         */
        @Override
        public void onConfigReceived(@NonNull String key) {
            List<RequestWithBack> enqueueRequests;
            // The queue is drained under the lock and handled outside it; going back to IDLE makes
            // the next submit open a new client.
            synchronized (this) {
                enqueueRequests = new LinkedList<>(pendingRequests);
                pendingRequests.clear();
                state = STATE_IDLE;
            }
            if (enqueueRequests.isEmpty()) {
                return;
            }
            // With downgrade on, the key is marked downgraded and each request gets its cached
            // result instead of its callback; otherwise only the callbacks run.
            if (syncDowngradeSwitch) {
                setDowngraded(true);
                for (RequestWithBack request : enqueueRequests) {
                    MonitorRecord monitorRecord = new MonitorRecord(this.key);
                    monitorRecord.setSource(request.request.source);
                    monitorRecord.setTag("sync_fail");
                    hornManager.applyCachedResult(monitorRecord, request.request, false);
                }
            } else {
                for (RequestWithBack request : enqueueRequests) {
                    request.callback.run();
                }
            }
        }

        @Override
        public synchronized long getVersion() {
            // Must follow a true shouldSync: with an empty queue latestRequest stays null and the
            // next line fails.
            shouldSync();
            return latestRequest.version;
        }

        /**
         * Pike版本升级回调，触发Horn批量拉取更新
         */
        @Override
        public synchronized void onVersionReceived(long newVersion) {
            Inner.log(new TraceLog(TraceLogNode.PIKE_VERSION_UPGRADE).setType(key).addExtra("targetVersion", newVersion)
                    .addExtra("status", state)
                    .toString());
            setDowngraded(false);
            // During SYNCING the upgrade goes straight to the network. Otherwise IDLE becomes
            // CHECKING, so submitRequest compares newVersion with storage; with stored version 5
            // and newVersion 7 the request is queued and sent to the network.
            if (state == STATE_SYNCING) {
                fallBackToNetwork();
            } else {
                if (state == STATE_IDLE) {
                    state = STATE_CHECKING;
                }
                HornConfigRequest request = hornManager.createRequest(key);
                request.source = "sync_upgrade";
                upgradeRequest = request;
                // The callback only logs, because the upgrade request has no caller waiting on it.
                submitRequest(request, newVersion, new Runnable() {
                    @Override
                    public void run() {
                        Inner.log(new TraceLog(TraceLogNode.PIKE_VERSION_UPGRADE_BACKUP).setType(key).toString());
                    }
                });
            }
        }

        /**
         * Pike执行失败回调
         */
        @Override
        public void onResult(Map<String, Object> otherParams) {
            // Each queued request gets its cached result; FAILED makes every later submit fall
            // back to the network at once.
            latestRequest = null;
            synchronized (this) {
                for (RequestWithBack request : pendingRequests) {
                    MonitorRecord record = new MonitorRecord(request.request.controller.name);
                    record.tag = "sync_net_failed";
                    record.source = request.request.source;
                    Inner.log(new TraceLog(TraceLogNode.SYNC_FAIL).setType(key)
                            .addExtra("source", request.request.source)
                            .addExtra("callback", request.request.controller.callback.hashCode())
                            .addExtras(otherParams).toString());
                    hornManager.applyCachedResult(record, request.request, false);
                }
                pendingRequests.clear();
                state = STATE_FAILED;
            }
        }

        @Override
        public synchronized boolean shouldSync() {
            if (latestRequest == null) {
                // Picks the newest request and raises its version to the queue maximum; queued
                // versions -1, 7, -1 give the last request version 7. Returns true while a pick
                // exists, even if the queue has been emptied.
                if (pendingRequests.isEmpty()) {
                    return false;
                }
                latestRequest = pendingRequests.getLast();
                for (RequestWithBack request : pendingRequests) {
                    latestRequest.version = Math.max(latestRequest.version, request.version);
                }
            }
            return true;
        }

        /**
         * Pike执行未更新的回调
         */
        @Override
        public synchronized void onSyncFinished() {
            setDowngraded(false);
            // Requests are answered from storage; null tempValue means nothing usable is stored,
            // so the network is used.
            state = STATE_CHECKING;
            if (pendingRequests.isEmpty()) {
                return;
            }
            StorageBean localConfig = localStorage.getStorageBean(key, 0);
            if (localConfig.tempValue == null) {
                fallBackToNetwork();
                return;
            }
            Iterator<RequestWithBack> iterator = pendingRequests.iterator();
            while (iterator.hasNext()) {
                RequestWithBack request = iterator.next();
                // On the first request that is newer or has another query, the whole remaining
                // queue, this one included, goes to the network.
                if (request.version > localConfig.version) {
                    fallBackToNetwork();
                    return;
                }
                // -1 limits the check to the query.
                if (isConfigChanged(request.request, localConfig, -1)) {
                    fallBackToNetwork();
                    return;
                }
                this.finishRequest(request, localConfig, "sync_pike_unchanged");
                iterator.remove();
            }
        }

        /**
         * Pike执行成功后的回调
         */
        @Override
        public synchronized void onSynced(@NonNull StorageBean newConfig) {
            state = STATE_CHECKING;
            Iterator<RequestWithBack> iterator = pendingRequests.iterator();
            boolean queryBackChecked = false;
            // Saved first, so later storage checks and the network fallback see the new bean.
            localStorage.saveBean(newConfig);
            if (upgradeRequest == null) {
                syncClient.cancel();
            }

            while (iterator.hasNext()) {
                RequestWithBack request = iterator.next();
                //版本号大于请求到的pike返回的版本号 则需要重新请求
                if (request.version > newConfig.version) {
                    fallBackToNetwork();
                    return;
                }
                // Requests up to and including latestRequest were answered by this sync. Later
                // ones finish only if their query matches; queue [A, B(latest), C] finishes A and
                // B at once and checks C. If latestRequest is null, every request finishes here.
                if (!queryBackChecked) {
                    if (latestRequest == request) {
                        queryBackChecked = true;
                    }
                    iterator.remove();
                    finishRequest(request, newConfig, "sync_net");
                    continue;
                }
                // Passing newConfig.version makes the version test false, so only the query is
                // compared.
                if (!isConfigChanged(request.request, newConfig, newConfig.version)) {
                    iterator.remove();
                    finishRequest(request, newConfig, "sync_net_unchanged");
                } else {
                    fallBackToNetwork();
                    return;
                }
            }
            // Cleared only when the whole queue has been finished.
            latestRequest = null;
        }

        //由Horn------Sync----->>>>>SyncStatus
        public synchronized void submitRequest(@NonNull HornConfigRequest request, long version, @NonNull Runnable callback) {
            // The hasStoredKey result is passed to the client as it stands.
            if (state == STATE_IDLE) {
                pendingRequests.add(new RequestWithBack(request, callback, version));
                syncClient = syncService.createSyncClient(key, this, hornManager.hasStoredKey(key));
                state = STATE_SYNCING;
                return;
            } else if (state != STATE_CHECKING) {
                pendingRequests.add(new RequestWithBack(request, callback, version));
                //已失败时直接回退到网络请求
                if (state == STATE_FAILED) {
                    fallBackToNetwork();
                }
                return;
            }
            StorageBean localConfig = localStorage.getStorageBean(key, 0);
            // In CHECKING a request that differs from storage, or storage flagged oldDomain, is
            // sent to the network; otherwise the cached result is applied and, for an upgrade
            // (version not -1), the client is cancelled.
            if (isConfigChanged(request, localConfig, version) || localConfig.oldDomain) {
                pendingRequests.add(new RequestWithBack(request, callback, version));
                fallBackToNetwork();
            } else {
                reportUnchanged(request);
                if (version != -1) {
                    syncClient.cancel();
                    upgradeRequest = null;
                }
            }
        }

        @VisibleForTesting
        synchronized void finishRequest(@NonNull RequestWithBack request, @NonNull StorageBean localConfig, @NonNull String tag) {
            MonitorRecord record = new MonitorRecord();
            record.source = request.request.source;
            record.tag = tag;
            // Applies the bean as a network result, cancels the client if this was the upgrade
            // request, then releases the request.
            hornManager.applyNetResult(localConfig, record, request.request.controller);
            if (request.request == upgradeRequest) {
                syncClient.cancel();
                upgradeRequest = null;
            }
            request.request.release();
        }

        /**
         * 判断请求与本地存储的对应Key的query和version是否不一致
         */
        @VisibleForTesting
        boolean isConfigChanged(@NonNull HornConfigRequest request, @NonNull StorageBean localConfig, long version) {
            // A version newer than storage counts as changed; otherwise the request's suffixed
            // query is compared with the stored query.
            if (version > localConfig.version) {
                return true;
            }
            QueryGenerator queryGenerator = new QueryGenerator();
            queryGenerator.getQuery();
            String query = queryGenerator.getQueryWithSuffix(request.controller.queryString, hornManager.hasStoredKey(request.controller.name));
            return !TextUtils.equals(query, localConfig.query);
        }

        @VisibleForTesting
        synchronized void fallBackToNetwork() {
            // Clearing latestRequest makes the fetcher's shouldSync pick again from the current
            // queue.
            latestRequest = null;
            state = STATE_FALLBACK;
            fetcher.enqueue(this);
            hornManager.markFetched(key);
        }

        synchronized void setDowngraded(boolean downgrade) {
            downgraded = downgrade;
        }

        @VisibleForTesting
        void reportUnchanged(@NonNull HornConfigRequest request) {
            // Marks the key fetched, then applies the cached result with an unchanged tag.
            hornManager.markFetched(key);
            MonitorRecord record = new MonitorRecord(key);
            record.source = request.source;
            record.tag = "sync_unchanged";
            hornManager.applyCachedResult(record, request, true);
        }

        @Override
        public String uuid() {
            IUUIDService uuidService = InnerHorn.getConfiguration().uuidService();
            // An empty string is returned when no UUID service is configured.
            if (uuidService == null) {
                return "";
            }
            return uuidService.getCachedUUID(InnerHorn.appContext);
        }

        @Override
        public boolean isTestMode() {
            return hornManager.hasStoredKey(key);
        }

        @Override
        @Nullable
        public synchronized String getQuery() {
            // Requires latestRequest to be set, that is, after shouldSync returned true.
            return latestRequest.request.controller.queryString;
        }

        @Override
        public boolean isSyncEnabled() {
            return !isDowngraded();
        }

        public synchronized boolean isDowngraded() {
            return downgraded;
        }

        @NonNull
        @Override
        public String type() {
            return key;
        }
    }

    @VisibleForTesting
    class RequestWithBack {
        @VisibleForTesting
        final HornConfigRequest request;
        @VisibleForTesting
        final Runnable callback;
        @VisibleForTesting
        long version;

        RequestWithBack(@NonNull HornConfigRequest request, @NonNull Runnable callback, long version) {
            this.request = request;
            this.callback = callback;
            this.version = version;
        }
    }
}
