/*
 * Serves cached locations to callers through a listener and records new fixes into a location
 * history, as a process-wide singleton. requestLocation checks the in-memory cache first and
 * answers at once when the entry is fresh. Otherwise it loads the latest disk cache on a new
 * thread and checks its age there. Freshness comes from isExpired, which stretches the default
 * 15-minute limit by a random offset. saveLocation drops invalid or repeated fixes, then limits
 * history writes to one per three seconds.
 */
package com.meituan.android.privacy.locate.proxy;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.cache.LocationCacheProxy;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.privacy.interfaces.monitor.LocationHistoryRecorder;
import com.meituan.android.privacy.interfaces.monitor.LogDelegateFactory;
import com.meituan.android.privacy.locate.LocationCacheManager;
import com.meituan.android.privacy.locate.LocationConfig;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;

import java.util.Random;

/**
 * <p>内部使用的定位缓存管理类</p>
 */
public class LocationCacheManagerImpl implements ILocationManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile LocationCacheManagerImpl instance;

    @NonNull
    public static LocationCacheManagerImpl getInstance(){
        if (null == instance){
            synchronized (LocationCacheManagerImpl.class){
                if (null == instance){
                    instance = new LocationCacheManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 缓存有效时长，传入此值时会加上随机长度
     */
    private static final int MAX_CACHE_AGE_MS = 15 * 60 * 1000; // 15 min.
    /**
     * 随机长度
     */
    private static final int RANDOM_BOUND_MS = 5 * 60 * 1000;   // 5 min.
    /**
     * 最小的写入时间间隔
     */
    private static final long WRITE_INTERVAL_MS = 3000;

    /**
     * 主进程首次读取且无内存缓存时直接返回空结果
     */
    private boolean firstMainProcessRead = true;
    /**
     * 最后写入时间
     */
    private long lastWriteTime;
    /**
     * 最后写入的数据信息，用于判断是否进行写入
     */
    private MtLocation lastLocation;
    /**
     * 随机数设置，依据Random生成
     */
    private long randomOffsetMs = (long) (new Random().nextInt(RANDOM_BOUND_MS));

    /**
     *  缓存时间检查，maxAgeMs 为 MAX_CACHE_AGE_MS 时加入随机长度
     */
    private boolean isExpired(long timestamp, long maxAgeMs) {
        // Only a limit of exactly 15 minutes gets the random offset. For example, with an offset
        // of 120000 ms the limit becomes 1020000 ms (17 min); any other maxAgeMs is used as given.
        boolean enableRandom = false;
        if (maxAgeMs == MAX_CACHE_AGE_MS) {
            maxAgeMs += randomOffsetMs;
            enableRandom = true;
        }

        /* 缓存是否已过期 */
        boolean result = System.currentTimeMillis() - timestamp > maxAgeMs;
        /* 缓存已过期，重新生成随机数 */
        if (enableRandom && result) {
            // A new offset in [0, 5 min) is drawn after each expiry, so the effective default
            // limit moves between 15 and 20 minutes over time.
            randomOffsetMs = (long) (new Random().nextInt(RANDOM_BOUND_MS));
        }
        return result;
    }

    private LocationCacheManagerImpl(){}

    /**
     * The listener runs on the new thread, not the caller's. It gets invalid true when the disk
     * cache is empty or older than maxAgeMs.
     */
    private void loadLocationAsync(final Context context, final long maxAgeMs, final LocationCacheManager.CacheListener listener) {
        Thread t = Jarvis.newThread("privacy-location-read-locate", new Runnable() {
            @Override
            public void run() {
                MtLocation mtLocation = LocationCacheProxy.getInstance().getLatestCache(context);
                // 数据为空或已过期时视为无效
                boolean invalid = mtLocation == null || LocationCacheManagerImpl.this.isExpired(mtLocation.getTime(), maxAgeMs);
                listener.onCacheResult(mtLocation, invalid);
            }
        });
        t.start();
    }

    /**
     * 异步写入定位历史记录
     */
    private void writeHistoryAsync(final MtLocation location) {
        // 距上次写入小于WRITE_INTERVAL_MS不进行写入
        if (System.currentTimeMillis() - lastWriteTime < WRITE_INTERVAL_MS) {
            // A location that arrives within 3 s of the last write is dropped, not queued;
            // saveLocation has already stored it as lastLocation.
            return;
        }
        // The time is stamped before the thread starts, so the interval counts from this attempt
        // even if recording later throws.
        lastWriteTime = System.currentTimeMillis();

        Thread t = Jarvis.newThread("privacy-location-write-locate", new Runnable() {
            @Override
            public void run() {
                try {
                    LocationHistoryRecorder recorder = LogDelegateFactory.locationHistoryRecorder;
                    // With no recorder set in LogDelegateFactory nothing is written; any error
                    // while recording is printed and swallowed.
                    if (recorder != null) {
                        recorder.record(location.getLatitude(), location.getLongitude());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    @Override
    public void requestLocation(String caller, Context ctx, boolean forceReload, long maxAgeMs, @NonNull LocationCacheManager.CacheListener cacheListener) {
        // A fresh memory entry is returned synchronously with invalid false. A stale one triggers
        // an async disk load, and a miss goes to the branch below.
        MtLocation mtLocation = LocationCacheProxy.getInstance().getMemCache(caller);
        if (mtLocation != null) {
            if (isExpired(mtLocation.getTime(), maxAgeMs)) {
                loadLocationAsync(ctx, maxAgeMs, cacheListener);
            } else {
                cacheListener.onCacheResult(mtLocation, false);
            }
        } else {
            // The first miss in the main process answers null and invalid synchronously without
            // reading disk. Later misses, and misses in other processes, load from disk;
            // saveLocation also clears this flag.
            if (ProcessUtils.isMainProcess(ctx) && firstMainProcessRead) {
                firstMainProcessRead = false;
                cacheListener.onCacheResult(null, true);
            } else {
                loadLocationAsync(ctx, maxAgeMs, cacheListener);
            }
        }
    }

    @Override
    public MtLocation getCachedLocation() {
        // When an interceptor is configured, its return value replaces the cached location, which
        // may be null.
        LocationConfig.ILocationInterceptor interceptor = LocationConfig.getLocationInterceptor();
        MtLocation mtLocation = LocationCacheProxy.getInstance().getCache();
        if (interceptor != null) {
            return interceptor.intercept(mtLocation);
        }
        return mtLocation;
    }

    /**
     * 记录有效的新定位数据
     */
    @Override
    public void saveLocation(Context ctx, MtLocation location) {
        if (!LocationUtils.isValidLatLon((Object) location)) {
            return;
        }

        // This compares references, so an equal but distinct MtLocation object still passes and
        // may be written again.
        if (lastLocation == location) {
            return;
        }
        lastLocation = location;
        // Once a fix has been saved, a memory miss in requestLocation loads from disk instead of
        // answering null.
        firstMainProcessRead = false;
        /* 写入定位历史 */
        writeHistoryAsync(location);
    }
}
