/*
 * Implements IHorn by forwarding calls to static InnerHorn methods, so an instance holds no config
 * state of its own. accessCache maps to getCachedContent, and setAppPackage has an empty body.
 * initialize also registers a HornRefactorRevert for this object, at most once per instance.
 */
package com.meituan.android.common.horn2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.common.horn.BlobCallback;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornConfiguration;
import com.meituan.android.common.horn.IHorn;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Horn 重构的实现
 */
public class Horn2Impl implements IHorn {

    /**
     * Limits the HornRefactorRevert registration to the first initialize call on this instance.
     */
    private final AtomicBoolean initialized = new AtomicBoolean();

    @Override
    public void initialize(Context context, HornConfiguration configuration) {
        System.out.println("HORN_DEBUG: horn use new logic");
        // Runs on every call, before the guarded registration, so InnerHorn already has the
        // configuration when the revert helper is created.
        InnerHorn.initialize(context, configuration);

        // compareAndSet lets exactly one caller win, so two threads calling initialize together
        // still register once.
        if (initialized.compareAndSet(false, true)) {
            new HornRefactorRevert(this, context, true).register();
        }
    }

    @Override
    public void init(@NonNull Context context) {
        InnerHorn.init(context);
    }

    @Override
    public String accessCache(String name) {
        return InnerHorn.getCachedContent(name);
    }

    @Override
    public String getCachedFilePath(String name) {
        return InnerHorn.getCachedFilePath(name);
    }

    @Override
    public void setAppPackage(Context context, String appPackage) {

    }

    @Override
    public void disableTimer() {
        InnerHorn.disableTimer();
    }

    @Override
    public void registerCallback(String name, HornCallback callback) {
        InnerHorn.registerCallback(name, callback);
    }

    @Override
    public void registerBlob(String name, BlobCallback callback) {
        InnerHorn.registerBlob(name, callback);
    }

    @Override
    public void registerCallbackWithQuery(String name, HornCallback callback, Map<String, Object> query) {
        InnerHorn.registerCallbackWithQuery(name, callback, query);
    }

    @Override
    public void preload(String... args) {
        InnerHorn.preload(args);
    }

    @Override
    public void registerQuery(String name, Map query) {
        InnerHorn.registerQuery(name, query);
    }

    @Override
    public void initStorage(Context context, String storage, boolean improvementSaver) {
        InnerHorn.initStorage(context, storage, improvementSaver);
    }

    @Override
    public void setDebugMode(Context context, boolean debug) {
        InnerHorn.setDebugMode(context, debug);
    }

    @Override
    public void registerBlobWithQuery(String name, BlobCallback callback, Map<String, Object> query) {
        InnerHorn.registerBlobWithQuery(name, callback, query);
    }

    @Override
    public void setLogEnabled(Context context, boolean debug) {
        InnerHorn.setLogEnabled(context, debug);
    }

    @Override
    public boolean hasKey(@NonNull String name) {
        return InnerHorn.hasKey(name);
    }

    @Override
    public void getCacheAsync(String name, HornCallback callback) {
        InnerHorn.getCacheAsync(name, callback);
    }

    @Override
    public void clearCache(String name) {
        InnerHorn.clearCache(name);
    }

}
