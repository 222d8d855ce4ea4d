/*
 * Keeps a bounded LRU record of the storage operators that have been used, keyed by storage id.
 * trimCache shrinks that record back to a configured count by clearing the in-memory caches of the
 * least recently used entries. setConfig must supply an enabled config before anything is cached,
 * because it is what creates the LRU. After that, updateCache records or forgets operators and
 * trimCache evicts the excess. An exception in either path is reported and sets disabled, which
 * turns both paths off for the life of the singleton.
 */
package com.meituan.android.cipstorage;

import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.WorkerThread;

import java.util.Map;
import java.util.Objects;

/**
 * 文件句柄管理的垂直管理类
 */
public class CIPFdManager {

    private static final String RELEASE_FD_KEY = "release_fd";
    private static final String HANDLE_OPERATOR_FD_EXCEPTION_KEY = "handle_operator_fd_exception";
    private static final String RELEASE_FD_EXCEPTION_KEY = "release_fd_exception";

    private volatile static CIPFdManager instance;

    /**
     * cacheReady becomes true once, in initCache, and is checked before the cache field is used.
     * releasing is set during a trim and makes both updateCache and trimCache return early while
     * it holds.
     */
    private volatile boolean cacheReady = false;
    private volatile boolean releasing = false;
    private volatile boolean disabled = false;
    /**
     * This is the capacity of the LruCache itself. Past this size it drops its eldest entry on its
     * own, without clearing that storage's memory cache. The trim target in trimCache comes from
     * the config instead.
     */
    private final static int MAX_FD_CACHE_SIZE = 1000;
    private LruCache<String, CIPFdModel> cache;

    private volatile CIPFdConfig config = new CIPFdConfig();

    private CIPFdManager() {
    }

    public static CIPFdManager getInstance() {
        if (instance == null) {
            synchronized (CIPFdManager.class) {
                if (instance == null) {
                    instance = new CIPFdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化缓存
     */
    private synchronized void initCache() {
        if (cacheReady) {
            return;
        }
        cache = new LruCache<>(MAX_FD_CACHE_SIZE);
        cacheReady = true;
    }

    /**
     * 更新句柄缓存
     */
    public void updateCache(ICIPStorageOperator operator, int mode, boolean delete) {
        if (!cacheReady || cache == null || !config.isEnabled() || releasing || operator == null || disabled) {
            return;
        }
        try {
            String storageId = null;
            String sPChannel = null;
            CIPStorageConfig sPConfig = null;
            // Only a CIPStorageOperator exposes an id, a name and a config. Any other operator
            // type leaves them null and returns at the next check.
            if (operator instanceof CIPStorageOperator) {
                CIPStorageOperator operator1 = (CIPStorageOperator) operator;
                storageId = operator1.getStorageId();
                sPChannel = operator1.getName();
                sPConfig = operator1.getConfig();
            }
            if (TextUtils.isEmpty(storageId) || TextUtils.isEmpty(sPChannel) || sPConfig == null) {
                return;
            }
            if (delete) {
                cache.remove(storageId);
            } else if (cache.get(storageId) == null) {
                CIPFdModel model = new CIPFdModel(sPChannel, sPConfig, mode);
                cache.put(storageId, model);
            }
        } catch (Exception e){
            disabled = true;
            CIPStorageContext.reportException(HANDLE_OPERATOR_FD_EXCEPTION_KEY, e);
        }
    }

    /**
     * 释放多余句柄的方法，同一时间只有一个线程执行
     */
    @WorkerThread
    public synchronized int trimCache() {
        if (!cacheReady) {
            return 0;
        }
        if (!config.isEnabled() || releasing || disabled) {
            return 0;
        }
        try {
            // For example, 1200 cached entries with a max count of 1000 gives 200 to remove. A
            // result of zero or less means nothing needs trimming.
            int needRemoveCount = cache.size() - config.getMaxCount();
            if (needRemoveCount <= 0) {
                return 0;
            }
            releasing = true;
            // snapshot() copies the entries in order from least to most recently used. The loop
            // therefore clears the oldest entries first and stops after needRemoveCount of them.
            Map<String, CIPFdModel> map = cache.snapshot();
            int remaining = needRemoveCount;
            for (Map.Entry<String, CIPFdModel> entry : map.entrySet()) {
                String storageId = entry.getKey();
                CIPFdModel value = entry.getValue();
                remaining--;
                if (!TextUtils.isEmpty(storageId)) {
                    cache.remove(storageId);
                }
                if (value != null) {
                    // Looks up the storage center for the recorded channel and mode, then clears
                    // its memory cache for the recorded config.
                    CIPStorageCenter.instance(CIPStorageContext.appContext, value.getChannel(), value.getMode())
                            .clearMemoryCache(value.getConfig());
                }
                if (remaining <= 0) {
                    break;
                }
            }
            map.clear();
            CIPStorageContext.reportEvent(RELEASE_FD_KEY, needRemoveCount, null);
            releasing = false;
            return needRemoveCount;
        } catch (Exception e) {
            // releasing stays true on this path, but disabled already stops both updateCache and
            // trimCache.
            disabled = true;
            CIPStorageContext.reportException(RELEASE_FD_EXCEPTION_KEY, e);
            return 0;
        }
    }

    /**
     * 设置最新的配置
     */
    public boolean setConfig(CIPFdConfig config) {
        if (config == null) {
            return false;
        }
        this.config = config;
        // A disabled config is still stored, so updateCache and trimCache stop at their isEnabled
        // checks. The cache is built only when the config is enabled.
        if (!this.config.isEnabled()) {
            return false;
        }
        initCache();
        return true;
    }

    /**
     * 句柄 缓存模型
     */
    static class CIPFdModel {
        private String channel;
        private CIPStorageConfig config;
        private int mode;

        public CIPFdModel(String channel, CIPStorageConfig config, int mode) {
            this.channel = channel;
            this.config = config;
            this.mode = mode;
        }

        /**
         * Equality and the hash use channel and config but not mode, so two models that differ
         * only in mode compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CIPFdModel cipFdModel = (CIPFdModel) o;
            return Objects.equals(channel, cipFdModel.channel) && Objects.equals(config, cipFdModel.config);
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + (channel != null ? channel.hashCode() : 0);
            result = 31 * result + (config != null ? config.hashCode() : 0);
            return result;
        }

        public String getChannel() {
            return channel;
        }

        public CIPStorageConfig getConfig() {
            return config;
        }

        public int getMode() {
            return mode;
        }

        @Override
        public String toString() {
            return "CIPFdModel{" +
                    "channel='" + channel + '\'' +
                    ", config=" + config +
                    ", mode=" + mode +
                    '}';
        }
    }
}
