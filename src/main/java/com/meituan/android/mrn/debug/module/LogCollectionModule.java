/*
 * Forwards each bridged call to the shared LogCollectorManager singleton and publishes the
 * collector descriptions from LogCollectorConfigManager as a constant. start turns the JavaScript
 * config into a map of per-collector option maps and passes it along with the current activity.
 * stop runs finish on a background executor and resolves the path of the zip file the manager then
 * reports. Every method turns exceptions, including those thrown by the manager, into promise
 * rejections.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.mrn.debug.logcollect.LogCollectorConfigManager;
import com.meituan.android.mrn.debug.logcollect.LogCollectorManager;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

public class LogCollectionModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "MRNLogCollectionModule";
    public LogCollectionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Copies the descriptions into a plain HashMap and converts it to a native map under
        // COLLECTOR_CONFIG; the descriptions are read anew on each call.
        final Map<String, Object> res = new HashMap<>();
        Map<String, Object> configMap = new HashMap<>();
        LogCollectorConfigManager.getCollectorDescriptions().entrySet().forEach(
                entry -> configMap.put(entry.getKey(), entry.getValue())
        );
        res.put("COLLECTOR_CONFIG", Arguments.makeNativeMap(configMap));
        return res;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void start(ReadableMap config, Promise promise) {
        try {
            // A null config leaves argument null, and that null is passed to startCollecting
            // unchanged.
            Map<String, Map<String, Object>> argument = null;
            if (config != null) {
                argument = new HashMap<>();
                Map<String, Object> params = ConversionUtil.toMap(config);
                // Each top-level value must itself be a map: {console: {level: "warn"}} becomes
                // console mapped to {level: "warn"}. A non-map value fails the cast and rejects
                // the promise.
                for (Map.Entry<String, Object> entry: params.entrySet()) {
                    argument.put(entry.getKey(), (Map<String, Object>)entry.getValue());
                }
            }
            // getCurrentActivity can be null when no activity is attached; it is passed through as
            // is.
            LogCollectorManager.INSTANCE.startCollecting(getCurrentActivity(), argument);
            promise.resolve(true);
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void pause(Promise promise) {
        try {
            LogCollectorManager.INSTANCE.release();
            promise.resolve(true);
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void resume(Promise promise) {
        try {
            LogCollectorManager.INSTANCE.pause();
            promise.resolve(true);
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void stop(Promise promise) {
        try {
            // Each stop call creates a new single-thread executor, so finishing happens off the
            // bridge thread; the promise is settled from that thread with the zip path, or null
            // when getZipFile returns null.
            Executor executor = Jarvis.newSingleThreadExecutor(MODULE_NAME);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogCollectorManager.INSTANCE.finish();
                        File zipFile = LogCollectorManager.INSTANCE.getZipFile();
                        String zipPath = zipFile == null ? null : zipFile.toString();
                        promise.resolve(zipPath);
                    } catch (Throwable e) {
                        promise.reject(e);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void isStarted(Promise promise) {
        try {
            promise.resolve(LogCollectorManager.INSTANCE.isCancelled());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void isWorking(Promise promise) {
        try {
            // Resolves the manager's isRunning value directly.
            promise.resolve(LogCollectorManager.INSTANCE.isRunning());
        } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }
}
