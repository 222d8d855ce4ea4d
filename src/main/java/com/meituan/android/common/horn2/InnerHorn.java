/*
 * Static entry point of the horn2 layer: it holds the shared storage and manager instances, the
 * application context and the configuration, and routes reads and registrations to them. Until
 * init or initialize has stored a context, cache reads log code -1 and return an empty string.
 * Until initialize supplies a configuration, any call that reaches getConfiguration blocks on a
 * latch. initialize stores the context, sets the configuration, which releases the latch and binds
 * the optional sync service, and then tells the manager it is ready. Each register or preload call
 * builds a controller for its key, registers it with the manager and submits a cache-enabled
 * request tagged "register".
 */
package com.meituan.android.common.horn2;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.horn.BlobCallback;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornConfiguration;
import com.meituan.android.common.horn.Inner;
import com.meituan.android.common.horn.extra.sync.ISyncService;
import com.meituan.android.common.horn.extra.sync.ISyncServiceListener;
import com.meituan.android.common.horn.log.TraceLog;
import com.meituan.android.common.horn.log.TraceLogNode;
import com.meituan.android.common.horn2.storage.FileLocalStorage;
import com.meituan.android.common.horn2.storage.ILocalStorage;
import com.meituan.android.common.horn2.storage.StorageBean;
import com.sankuai.common.utils.ProcessUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class InnerHorn {
    /**
     * Has a count of one and is counted down by setConfiguration, so every thread in
     * awaitConfiguration waits until initialize has supplied a configuration.
     */
    private static final CountDownLatch configLatch = new CountDownLatch(1);
    /**
     * Lets only the first initialize call with a non-null context and configuration go ahead;
     * later calls return at once.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static final ILocalStorage localStorage = new FileLocalStorage();
    /**
     * The manager is built on the same storage instance this class reads directly, so direct cache
     * reads and manager work share one store.
     */
    public static final HornManager hornManager = new HornManager(localStorage);
    private static final HornInnerReporter reporter = new HornInnerReporter("InnerHornError", 20);
    static volatile ISyncService syncService;

    public static Context appContext;
    public static volatile DevMonitor devMonitor;

    // config
    private static HornConfiguration configuration;

    /**
     * Sentinel callback for preloads; registerInternal and isPreloadCallback compare against it by
     * identity, not by equality.
     */
    private static final HornCallback preloadCallback = new HornCallback() {
        @Override
        public void onChanged(boolean success, String content) {
            // nothing to do
        }
    };

    /**
     * Cleared by disableTimer. TimerController reads it only once, just before it starts the
     * minute poll, so clearing it later does not stop a poll that is already running.
     */
    public static volatile boolean enabled = true;

    /**
     * Returns without doing anything when context or debug is null. Otherwise the storage setup is
     * queued on the manager's action scheduler instead of running inline, so the storage gets its
     * context and debug type when that task runs, not during this call.
     */
    public static synchronized void initStorage(
            final Context context,
            final String debug,
            final boolean isMock
    ) {
        if (context == null || debug == null) return;
        hornManager.actionScheduler.enqueue(new Runnable() {
            @Override
            public void run() {
                localStorage.setContext(context);
                localStorage.setDebugType(debug, isMock);
            }
        });
    }

    /**
     * Returns the stored text for the key, or "" when the class is not initialized, the key is
     * null, the entry lacks a temp value or a customer value, or the read throws. Each outcome
     * writes a trace with its own code: -1, 2, 1, 0 or 3.
     */
    public static String getCachedContent(String key) {
        if (appContext == null || key == null) {
            Inner.log(new TraceLog(TraceLogNode.ACCESS_CACHE).setType(key).addExtra("code", -1).addExtra("info", "horn not init, return empty").toString());
            return "";
        }
        TraceLog log = new TraceLog(TraceLogNode.ACCESS_CACHE).setType(key);
        String exception = null;
        try {
            boolean isMain = Looper.getMainLooper() == Looper.myLooper();
            // the main thread reads with mode 2, other threads with mode 0
            StorageBean bean = localStorage.getStorageBean(key, isMain ? 2 : 0);
            // The temp value is checked before the customer value, so an entry missing both is
            // logged with code 2.
            if (bean.tempValue == null) {
                log.addExtra("code", 2).addExtra("info", "token null, return empty");
                Inner.log(log.toString());
                return "";
            }
            if (bean.customer == null) {
                log.addExtra("code", 1).addExtra("info", "customer null, return empty");
                Inner.log(log.toString());
                return "";
            }
            // A monitor record is reported only for reads made off the main thread.
            if (!isMain) {
                MonitorRecord r = new MonitorRecord(bean.key);
                r.setSource("access_cache");
                r.setAction("access_cache");
                r.setEtag(bean.etag);
                r.setVersion(bean.version);
                hornManager.reportMonitor(r);
            }
            log.addExtra("code", 0).addExtra("version", bean.version).addExtra("eTag", bean.etag).addExtra("oldDomain", bean.oldDomain);
            Inner.log(log.toString());
            return bean.customer;
        } catch (Throwable e) {
            // The finally block makes sure the code-3 trace is logged even if reporting the error
            // throws.
            try {
                exception = e.toString();
                reporter.report(e);
            } finally {
                log.addExtra("code", 3);
                if (exception != null) {
                    log.addExtra("info", exception);
                }
                Inner.log(log.toString());
            }
        }

        return "";
    }

    /**
     * Treats the cached content for the key as a blob URL and asks storage for the file belonging
     * to that URL and key. It returns the file's absolute path only if the file exists. Codes are
     * 1 for an empty URL, 2 for no file object, 3 for a missing file, 0 for success and 4 for an
     * exception. getCachedContent writes its own access trace before this one.
     */
    public static String getCachedFilePath(String key) {
        TraceLog log = new TraceLog(TraceLogNode.ACCESS_BINARY).setType(key);
        String url = getCachedContent(key);
        if (TextUtils.isEmpty(url)) {
            log.addExtra("code", 1).addExtra("info", "url empty, return empty");
            Inner.log(log.toString());
            return "";
        }
        String exception = null;
        try {
            File blobFile = localStorage.getBlobFile(url, key, false);
            if (blobFile == null || !blobFile.exists()) {
                String error = (blobFile == null) ? "download file null" : "download file not exist";
                log.addExtra("code", blobFile == null ? 2 : 3).addExtra("info", error);
                Inner.log(log.toString());
                return "";
            }
            log.addExtra("code", 0).addExtra("filePath", blobFile.getAbsolutePath());
            Inner.log(log.toString());
            return blobFile.getAbsolutePath();
        } catch (Throwable e) {
            try {
                exception = e.toString();
                reporter.report(e);
            } finally {
                log.addExtra("code", 4);
                if (exception != null) {
                    log.addExtra("info", exception);
                }
                Inner.log(log.toString());
            }
        }
        return "";
    }

    /**
     * Builds a controller for the key and callback, marked as registered, and submits a request
     * with source "cache" and the cache enabled. Unlike registerInternal, it does not register the
     * controller with the manager. It returns silently before init or when any argument is null.
     */
    public static void getCacheAsync(String key, HornCallback callback) {
        if (appContext == null || key == null || callback == null) {
            return;
        }
        try {
            Inner.log(new TraceLog(TraceLogNode.ACCESS_CACHE_ASYNC).setType(key).addExtra("callback", callback.hashCode()).toString());
            HornConfigController dispatcher = new HornConfigController.DefaultController(key, callback);
            dispatcher.markRegister();
            HornConfigRequest request = new HornConfigRequest(dispatcher).setSource("cache").enableCache();
            hornManager.submitRequest(request);
        } catch (Throwable e) {
            reporter.report(e);
        }
    }

    /**
     * Blocks until initialize has set the configuration, so it never returns null once it returns.
     */
    @NonNull
    static HornConfiguration getConfiguration() {
        awaitConfiguration();
        return configuration;
    }

    /**
     * The field is assigned before the latch is released, so waiters always see it.
     * bindSyncService runs after the release and reads the same field.
     */
    private static void setConfiguration(@NonNull HornConfiguration localConfig) {
        configuration = localConfig;
        configLatch.countDown();
        bindSyncService();
    }

    /**
     * Only the first call, made while appContext is still null, stores a context. It uses the
     * application context when one is available and otherwise keeps the given one. The same
     * context is also stored on the InnerHorn class of the older horn package.
     */
    public static void init(@NonNull Context context) {
        if (appContext != null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        com.meituan.android.common.horn.InnerHorn.appContext = context;
        appContext = context;
        TraceLog.processName = ProcessUtils.getCurrentProcessName();
    }

    public static void initialize(Context context, HornConfiguration config) {
        if (context == null || config == null) {
            return;
        }
        // compareAndSet makes exactly one of any set of concurrent callers continue past this
        // point.
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        TraceLog.processName = ProcessUtils.getCurrentProcessName();
        init(context);
        setConfiguration(config);
        hornManager.onReady();
    }

    /**
     * Does nothing without a configuration or a sync service. Its listener asks for a cache clean
     * once the service has initialized. For each clean notice, it invalidates the stored entry of
     * that type when the cached version is at most the clean version. For example, a cached
     * version of 5 with a clean version of 5 is invalidated, while a cached version of 6 with a
     * clean version of 5 is kept.
     */
    private static void bindSyncService() {
        HornConfiguration _configuration = configuration;
        if (_configuration == null) {
            return;
        }
        syncService = _configuration.syncService();
        if (syncService == null) {
            return;
        }
        syncService.setListener(new ISyncServiceListener() {
            @Override
            public void onInitialized() {
                // 初始化成功后，发起pike请求
                syncService.requestCleanCache();
            }

            @Override
            public void onCleanCache(@NonNull String type, long version) {
                StorageBean bean = localStorage.getStorageBean(type, 0);
                Inner.log(new TraceLog(TraceLogNode.PIKE_CLEAN_CACHE).setType(type).addExtra("cacheVersion", bean.version).addExtra("cleanVersion", version).toString());
                if (bean.version <= version) {
                    // 上报打点
                    if (configuration.monitorService() != null) {
                        // The event is reported only when a monitor service is configured; the
                        // invalidation below runs either way.
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", type);
                        map.put("cleanVersion", version);
                        configuration.monitorService().reportEvent("horn_test_pike_clean", map);
                    }
                    localStorage.invalidate(type);
                }
            }
        });
    }

    /**
     * setLogEnabled
     */
    public static void setLogEnabled(Context context, boolean enabled) {
        // nothing to do
    }

    /**
     * disableTimer
     */
    public static void disableTimer() {
        enabled = false;
    }

    static boolean isPreloadCallback(@Nullable HornCallback callback) {
        return callback == preloadCallback;
    }

    /**
     * Delegates to the manager's metadata lookup for the key.
     */
    public static boolean hasKey(@NonNull String key) {
        return hornManager.hasMeta(key);
    }

    /**
     * The context is only checked for null and is not otherwise used.
     */
    public static void setDebugMode(Context context, boolean isMock) {
        if (context != null) {
            localStorage.setMock(isMock);
        }
    }

    /**
     * Each key goes through registerQuery with no query, so it is registered with the preload
     * sentinel as its callback. A null array is ignored, but null elements are passed on.
     */
    public static void preload(String... keys) {
        if (keys == null) return;
        for (String key : keys) {
            registerQuery(key, null);
        }
    }

    private static synchronized void registerWithQuery(String key, Map<String, Object> query) {
        registerInternal(key, preloadCallback, query, true);
    }

    /**
     * Works only after init and only in a debuggable app; it drops the stored entry for the key.
     */
    public static void clearCache(String key) {
        if (appContext == null || key == null || !HornUtils.isDebuggable(appContext)) {
            return;
        }
        localStorage.invalidate(key);
    }

    /**
     * The raw Map is passed on unchecked as Map<String, Object>.
     */
    public static void registerQuery(String key, Map query) {
        registerWithQuery(key, query);
    }

    public static void registerCallback(String key, HornCallback callback) {
        registerInternal(key, callback, null, true);
    }

    public static void registerCallbackWithQuery(String key, HornCallback callback, Map<String, Object> query) {
        registerInternal(key, callback, query, true);
    }

    /**
     * Blob registrations differ from config registrations only by passing isConfig as false.
     */
    public static void registerBlob(String key, BlobCallback callback) {
        registerInternal(key, callback, null, false);
    }

    public static void registerBlobWithQuery(String key, BlobCallback callback, Map<String, Object> query) {
        registerInternal(key, callback, query, false);
    }

    /**
     * Synchronized on the class, so concurrent registrations run one at a time. The callback id in
     * the trace is the callback's hashCode, or 0 for a null callback. After logging, the
     * controller is registered with the manager and a cache-enabled request with source "register"
     * is submitted.
     */
    private static synchronized void registerInternal(String key, HornCallback callback, Map<String, Object> query, boolean isConfig) {
        // register real callback and parameters
        int callbackId = 0;
        if (callback != null) {
            callbackId = callback.hashCode();
        }

        TraceLog extra = new TraceLog(TraceLogNode.REGISTER).setType(key).addExtra("callback", callbackId).addExtra("isConf", isConfig);
        if (callback == preloadCallback) {
            extra.addExtra("isPreload", Boolean.TRUE);
        }
        if (query != null) {
            extra.addExtra("query", query);
        }

        Inner.log(extra.toString());

        HornConfigController controller = new HornConfigController.DefaultController(key, callback).markRegister();
        controller.setParams(query);
        hornManager.registerController(controller);
        hornManager.submitRequest(new HornConfigRequest(controller).setSource("register").enableCache());
    }


    // static tools
    static void awaitConfiguration() {
        // An interrupt does not end the wait. The interrupt status is restored once the
        // configuration has been set.
        boolean interrupted = false;
        // Retries the await after each interrupt and exits only once the latch has opened.
        while (true) {
            try {
                configLatch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
