package com.meituan.android.loader.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.loader.DynLoaderDownloadCallBack;
import com.meituan.android.loader.DynLoaderInitListener;
import com.meituan.android.loader.DynParams;
import com.meituan.android.loader.impl.bean.DynHornConfig;
import com.meituan.android.loader.impl.factory.DynloadContrillerFactory;
import com.meituan.android.loader.impl.utils.SharedPreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry of the dynamic loader, which fetches native libraries and asset bundles on demand from the
 * delivery service (the list at {@link #server()}). It keeps the context, the host's parameters and
 * the debug flag; each pass runs as a {@link DynLoaderRunnable} on the loader's own thread, one
 * after another.
 */
public class DynLoaderInit {

    public static final String TAG = "DynLoader";

    /**
     * Horn config type of the loader's switches ({@link DynHornConfig}).
     */
    static final String HORN_TYPE = "dynloader";


    public static volatile Context context;

    public static volatile boolean debug;

    private static volatile DynParamsProvider paramsProvider;

    private static volatile boolean started;

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "dynloader");
        thread.setDaemon(true);
        return thread;
    });

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void init(Context ctx, DynParamsProvider provider) {
        context = ctx != null && ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        paramsProvider = provider;
        if (context != null) {
            DynLoaderManager.setBaseDir(context.getFilesDir() + File.separator);
        }
        DynPigeon.init(context);
        List<DynLoaderInitListener> listeners;
        synchronized (initListeners) {
            listeners = new ArrayList<>(initListeners);
            initListeners.clear();
        }
        for (DynLoaderInitListener listener : listeners) {
            listener.onInitFinished();
        }
    }

    private static final List<DynLoaderInitListener> initListeners = new ArrayList<>();

    /**
     * Tells the listener once the loader has its context and parameters: now when init has run,
     * else when it runs.
     */
    public static void registerInitListener(String name, DynLoaderInitListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (initListeners) {
            if (context == null || paramsProvider == null) {
                DynLoaderUtils.log("init listener waits: " + name);
                initListeners.add(listener);
                return;
            }
        }
        listener.onInitFinished();
    }

    public static DynParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    /**
     * Starts the first pass once init has run and the loader is enabled; later calls do nothing.
     * Bundles of priority 1 wait until a part asks for them.
     */
    public static synchronized void start() {
        if (started || context == null || paramsProvider == null) {
            return;
        }
        if (!SharedPreferenceUtils.getBoolean2(SharedPreferenceUtils.KEY_ENABLE, true, context)) {
            DynLoaderUtils.log("disabled");
            return;
        }
        started = true;
        run(null, null, false, 1);
    }

    /**
     * Fetches the modules that a part needs now, with the bundles the first pass fetches.
     */
    static void downloadOnDemand(DynParams params) {
        run(null, params, false, 1);
    }

    /**
     * Fetches every bundle of the list ahead of use.
     */
    static void preDownload(DynParams params) {
        run(null, params, false, 0);
    }

    static boolean run(DynLoaderDownloadCallBack callBack, DynParams params, boolean postToMain, int mode) {
        if (context == null || paramsProvider == null) {
            return false;
        }
        executor.execute(new DynLoaderRunnable(paramsProvider, callBack, params, postToMain, mode));
        return true;
    }

    /**
     * The diff controller when the diff mode is switched on, else the general one.
     */
    static int getControllerType() {
        return SharedPreferenceUtils.getBoolean2(SharedPreferenceUtils.KEY_DIFF_MODE, false, context)
                ? DynloadContrillerFactory.MODE_DIFF : DynloadContrillerFactory.MODE_GENERAL;
    }

    /**
     * The loader's switches as the Horn config delivered them, defaults when there is none.
     */
    static DynHornConfig getConfig() {
        DynHornConfig config = null;
        try {
            config = new Gson().fromJson(Horn.accessCache(HORN_TYPE), DynHornConfig.class);
        } catch (Throwable e) {
            if (debug) {
                Log.d(TAG, "bad horn config", e);
            }
        }
        return config != null ? config : new DynHornConfig();
    }

    /**
     * Where the delivery service is: the setting dynloader.server, for a test or a local server.
     */
    static String server() {
        return System.getProperty("dynloader.server", "https://dd.example");
    }

    static DynReporter getReporter() {
        return DynReporter.getInstance();
    }
}
