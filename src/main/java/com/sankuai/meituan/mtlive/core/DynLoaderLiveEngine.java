/*
 * setup must come first, because init stays false while the context is null. Each synchronized
 * init(callback) call that finds the engine not ready tries the libraries, and it runs the
 * subclass hook only after all of them load. The outcome goes both to the callback and to the
 * return value, and isEngineReady reads the same flag.
 */
package com.sankuai.meituan.mtlive.core;

import android.content.Context;

import com.meituan.android.loader.DynLoader;

/**
 * An engine whose native libraries come from the dynamic loader: init loads each of
 * getSoLibraries() and, once all are in, initialises the engine once.
 */
public abstract class DynLoaderLiveEngine implements ILiveEngine {
    private Context context;
    private LiveInitProvider initProvider;
    private boolean initialized;

    public abstract String[] getSoLibraries();

    /**
     * A hook that runs at most once, after every library has loaded. It is empty here, so
     * subclasses override it to do their engine setup.
     */
    public void init(Context appContext, LiveInitProvider initProvider) {
    }

    @Override
    public void setup(Context context, LiveInitProvider initProvider) {
        this.context = context;
        this.initProvider = initProvider;
    }

    @Override
    public synchronized boolean init(InitCallback callback) {
        // A failed load leaves initialized false, so a later call retries the whole list from the
        // first library.
        if (!initialized && context != null && loadLibraries()) {
            init(context, initProvider);
            initialized = true;
        }
        if (callback != null) {
            if (initialized) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
        return initialized;
    }

    @Override
    public synchronized boolean isEngineReady() {
        return initialized;
    }

    boolean loadLibraries() {
        String[] libraries = getSoLibraries();
        // A null list counts as nothing to load and succeeds; otherwise loading stops at the first
        // library DynLoader refuses.
        if (libraries != null) {
            for (String library : libraries) {
                if (!DynLoader.load(library)) {
                    return false;
                }
            }
        }
        return true;
    }
}
