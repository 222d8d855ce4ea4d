/*
 * Keeps pending network sync tasks in an in-memory list ordered by operateTime, loaded from a
 * key-value store on first use and written back as JSON after changes. Every public method is
 * synchronized and calls initCache first; all but query then change the list through a private
 * helper and call syncToDisk, which serializes a snapshot on an io thread. Entries whose
 * operateTime plus sync.expire is before the clock are pruned on insert and update and skipped on
 * load and write. Expired tasks wait in a bounded toDelete queue: they stay in memory until
 * evicted or forceSync runs, but are left out of every disk write.
 */
package com.sankuai.saas.foundation.weaknet.storage;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.foundation.weaknet.module.NetSyncTask;
import com.sankuai.saas.foundation.weaknet.module.Sync;
import com.sankuai.saas.foundation.weaknet.utils.NetSyncUtils;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NetSyncTaskCacheImpl implements NetSyncTaskCache {
    private static final String KEY = "cache";
    private static final String NAME_SPACE = "netsync";

    /**
     * Replaced wholesale by syncFromDisk; inQueue keeps it ascending by operateTime and
     * updateQueue replaces entries in place.
     */
    private List<NetSyncTask> localCache; // 本地存储
    private WeaklyConfigService service;
    /**
     * Volatile so the unlocked first check in initCache sees a completed initialization.
     */
    private volatile boolean hasInit = false;
    /**
     * True while a disk write is in flight; a second syncToDisk call during that time only sets
     * syncPending.
     */
    private AtomicBoolean inSync = new AtomicBoolean(false);
    /**
     * Written inside the synchronized public methods and read in the write's terminate callback
     * under the same monitor.
     */
    private boolean syncPending = false;

    /**
     * Tasks marked expired: excluded from disk writes but kept in localCache until evicted from
     * this queue.
     */
    private List<NetSyncTask> toDelete;
    /**
     * Read from Horn key sync_delete_queue_size in initCache, 15 when unset.
     */
    private int deleteCacheSize = 0;
    private static final int DEFAULT_DELETE_CACHE = 15;

    /**
     * 清除已过期queue
     */
    private void cleanExpireQueue() {
        // List.remove drops the first element equal to the queued task, so each queued entry
        // removes one match.
        for (NetSyncTask task : toDelete) {
            localCache.remove(task);
        }
        toDelete.clear();
    }

    /**
     * 进入过期队列
     */
    private void expireQueue(NetSyncTask task) {
        // Re-expiring a queued task does not add it twice or change its eviction order.
        if (!toDelete.contains(task)) {
            toDelete.add(task);
        }
        // With a limit of 15, the 16th distinct task evicts the oldest queued one from both lists;
        // with a limit of 0 each task is evicted at once.
        if (toDelete.size() > deleteCacheSize) {
            NetSyncTask tmp = toDelete.remove(0);
            localCache.remove(tmp);
        }

        // Reported size still includes tasks that sit in the expire queue.
        CodeLogger.obtainMessage()
                .setLevel(1)
                .setType(0)
                .setScene("sync")
                .setModule("queue")
                .setEvent("queue_length")
                .setReportValue(localCache.size())
                .report();
    }

    /**
     * 进缓存逻辑
     */
    private void inQueue(NetSyncTask task) {
        long currentTime = SntpClock.currentTimeMillis();

        ListIterator<NetSyncTask> iterator = localCache.listIterator();
        while (iterator.hasNext()) {
            NetSyncTask tmp = iterator.next();
            // Pruning runs over the entries scanned before the insert point; unfinished expired
            // tasks are logged through reportTaskOutTime.
            if (tmp == null || tmp.sync == null
                    || tmp.sync.expire + tmp.operateTime < currentTime) {
                reportTaskOutTime(tmp);
                iterator.remove();
                continue;
            }

            // previous() steps the cursor back over tmp so add inserts before it: operateTimes
            // 100,300 plus a task at 200 gives 100,200,300. The early return skips the length
            // report.
            if (tmp != null && tmp.operateTime > task.operateTime) {
                iterator.previous();
                iterator.add(task);
                return;
            }
        }

        // Reached only when no live entry is newer, so the task is appended and the whole list has
        // been pruned.
        localCache.add(task);

        CodeLogger.obtainMessage()
                .setLevel(1)
                .setType(0)
                .setScene("sync")
                .setModule("queue")
                .setEvent("queue_length")
                .setReportValue(localCache.size())
                .report();
    }

    /**
     * 进缓存前初始化
     */
    private void initCache() {
        if (!hasInit) {
            // Same monitor the public methods already hold, so it is reentered.
            synchronized (NetSyncTaskCacheImpl.this) {
                if (!hasInit) {
                    service = BundlePlatform.getService(WeaklyConfigService.class);
                    localCache = new ArrayList<>();
                    toDelete = new ArrayList<>();
                    deleteCacheSize = BundlePlatform
                            .getService(HornService.class)
                            .getInt("sync_delete_queue_size", DEFAULT_DELETE_CACHE);

                    // Must run after service is assigned; hasInit is set last so no caller sees a
                    // half-loaded cache.
                    syncFromDisk();
                    hasInit = true;
                }
            }
        }
    }

    /**
     * 出缓存
     */
    private void outQueue(NetSyncTask task) {
        localCache.remove(task);
    }

    /**
     * 查询缓存
     */
    private List<NetSyncTask> queryQueue(@Nullable Func1<NetSyncTask, Boolean> filter) {
        // A fresh list of the same task objects; a null filter returns every entry.
        List<NetSyncTask> result = new ArrayList<>();
        for (NetSyncTask task : localCache) {
            if (filter != null && !filter.call(task)) {
                continue;
            }
            result.add(task);
        }
        return result;
    }

    private void reportTaskOutTime(NetSyncTask task) {
        // Only unfinished tasks are logged as timed out.
        if (task != null && !task.finished) {
            NetSyncUtils.uploadLog("storage", "sync_out_time", 1, task, null);
        }
    }

    /**
     * 同步磁盘缓存到本地
     */
    private void syncFromDisk() {
        try {
            // Reset first so an early return or a parse failure leaves an empty cache.
            localCache = new ArrayList<>();
            long currentTime = SntpClock.currentTimeMillis();
            String ret = service.getString(NAME_SPACE, KEY, null);
            if (ret == null) {
                return;
            }
            List<NetSyncTask> tmp = JSON.parseArray(ret, NetSyncTask.class);
            if (tmp == null) { return; }
            ListIterator<NetSyncTask> iterator = tmp.listIterator();
            while (iterator.hasNext()) {
                NetSyncTask task = iterator.next();
                // Entries without sync data or already past operateTime plus sync.expire are
                // dropped; stored order is kept.
                if (task == null || task.sync == null) {
                    continue;
                }
                if (task.operateTime + task.sync.expire > currentTime) {
                    localCache.add(task);
                }
            }
        } catch (Exception e) {
            // Any read or parse failure is logged and the cache starts empty.
            NetSyncUtils.uploadLog("storage", "sync_init_fail", 1, e);
            localCache = new ArrayList<>();
        }
    }

    /**
     * 同步本地缓存到磁盘
     */
    private void syncToDisk() {
        // Only one write runs at a time. A change made while a write is running is written again
        // once that write ends.
        if (!inSync.compareAndSet(false, true)) {
            syncPending = true;
            return;
        }
        // Snapshots are taken on the calling thread under the lock, so the io thread never
        // iterates the live lists.
        List<NetSyncTask> copyCache = new ArrayList<>(localCache);
        final List<NetSyncTask> copyDelete = new ArrayList<>(toDelete);
        // Captured once so every element is judged against the same instant.
        final long currentTime = SntpClock.currentTimeMillis();
        Observable.from(copyCache)
                .subscribeOn(Schedulers.io())
                .filter(task -> task != null
                        && task.sync != null
                        && task.operateTime + task.sync.expire > currentTime
                        && !copyDelete.contains(task))
                .reduce(new ArrayList<NetSyncTask>(), (list, item) -> {
                    // Seeded reduce emits the empty seed when nothing passes the filter, so an
                    // empty cache is still written as an empty JSON array.
                    list.add(item);
                    return list;
                })
                .map(JSON::toJSONString)
                .doOnNext(data -> service.putString(NAME_SPACE, KEY, data))
                .onErrorResumeNext(throwable -> {
                    // Serialization or store errors are logged and swallowed so the chain
                    // completes and the terminate callback still clears inSync.
                    NetSyncUtils.uploadLog("storage", "sync_fail", 1, throwable);
                    return Observable.empty();
                })
                .doOnTerminate(() -> {
                    synchronized (NetSyncTaskCacheImpl.this) {
                        // Cleared before the pending check so the rerun can claim the flag and
                        // take fresh snapshots.
                        inSync.set(false);
                        if (syncPending) {
                            syncPending = false;
                            syncToDisk();
                        }
                    }
                })
                .subscribe();
    }

    /**
     * 更新缓存
     */
    private void updateQueue(NetSyncTask task) {
        long currentTime = SntpClock.currentTimeMillis();
        ListIterator<NetSyncTask> iterator = localCache.listIterator();
        while (iterator.hasNext()) {
            NetSyncTask tmp = iterator.next();
            // Same pruning as inQueue for the entries scanned before a match.
            if (tmp == null || tmp.sync == null
                    || tmp.sync.expire + tmp.operateTime < currentTime) {
                reportTaskOutTime(tmp);
                iterator.remove();
                continue;
            }

            // Matches by sync.uuid and swaps the new object into the same position; if nothing
            // matches the task is not added. task.sync must be non-null once a live entry is
            // reached.
            if (TextUtils.equals(tmp.sync.uuid, task.sync.uuid)) {
                iterator.remove();
                iterator.add(task);
                return;
            }
        }
    }

    @Override
    public synchronized void cache(NetSyncTask task) {
        // Null tasks are ignored without initializing or writing.
        if (task == null) {
            return;
        }
        initCache();
        inQueue(task);
        syncToDisk();
    }

    @Override
    public synchronized void delete(NetSyncTask task) {
        if (task == null) {
            return;
        }
        initCache();
        outQueue(task);
        syncToDisk();
    }

    @Override
    public synchronized void expire(NetSyncTask task) {
        if (task == null) {
            return;
        }
        initCache();
        expireQueue(task);
        syncToDisk();
    }

    @Override
    public synchronized void forceSync() {
        initCache();
        // Evicts every queued expired task from memory before writing.
        cleanExpireQueue();
        syncToDisk();
    }

    @Override
    public synchronized List<NetSyncTask> query(Func1<NetSyncTask, Boolean> filter) {
        initCache();
        // Reads only; no disk write follows.
        return queryQueue(filter);
    }

    @Override
    public synchronized void update(NetSyncTask task) {
        if (task == null) {
            return;
        }
        initCache();
        updateQueue(task);
        syncToDisk();
    }
}
