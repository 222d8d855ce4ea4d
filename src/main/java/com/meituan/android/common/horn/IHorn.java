/*
 * This is the contract the Horn facade calls into through a Horn2Impl instance. Horn reaches only
 * some of these methods: initialize, init, setLogEnabled, initStorage, both cache reads,
 * registerCallback and register. The interface declares no order between initialization and
 * registration.
 */
package com.meituan.android.common.horn;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * The remote-config SDK's implementation behind the {@link Horn} entry points.
 */
public interface IHorn {

    void initialize(Context context, HornConfiguration configuration);

    void init(@NonNull Context context);

    String accessCache(String name);

    String getCachedFilePath(String name);

    void setAppPackage(Context context, String appPackage);

    void disableTimer();

    void registerCallback(String name, HornCallback callback);

    void registerBlob(String name, BlobCallback callback);

    void registerCallbackWithQuery(String name, HornCallback callback, Map<String, Object> query);

    void preload(String... args);

    void registerQuery(String name, Map query);

    void initStorage(Context context, String storage, boolean improvementSaver);

    void setDebugMode(Context context, boolean debug);

    void registerBlobWithQuery(String name, BlobCallback callback, Map<String, Object> query);

    void setLogEnabled(Context context, boolean debug);

    boolean hasKey(@NonNull String name);

    void getCacheAsync(String name, HornCallback callback);

    void clearCache(String name);

    /**
     * A config with query parameters, or without when query is null.
     */
    default void register(String name, HornCallback callback, Map<String, Object> query) {
        // Implementations need only registerCallbackWithQuery; Horn.register with a query map
        // arrives here and is forwarded unchanged, null included.
        registerCallbackWithQuery(name, callback, query);
    }
}
