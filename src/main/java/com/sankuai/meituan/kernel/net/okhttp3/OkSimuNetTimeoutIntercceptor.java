/*
 * Holds each request for a configured delay before it proceeds, to simulate a slow network. The
 * enable flag and delay come from the kernel's storage channel. A change listener reloads them
 * whenever either key changes, so requests see new settings without a new interceptor.
 */
package com.sankuai.meituan.kernel.net.okhttp3;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.ICIPStorageChangeListener;
import com.sankuai.meituan.kernel.net.utils.StorageUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Delays each request by the configured number of seconds when the simulated timeout is on, as
 * the long-connection stack's interceptor does; both settings reload when their keys change.
 */
public class OkSimuNetTimeoutIntercceptor implements Interceptor, ICIPStorageChangeListener {
    private static final String ENABLE_KEY = "enable_simulate_network_timeout";
    private static final String TIMEOUT_KEY = "simulate_network_timeout_value";

    private final Context context;
    /**
     * Written by the storage listener and read on request threads, so both fields are volatile.
     */
    private volatile boolean enabled;
    private volatile int timeoutSeconds;

    public OkSimuNetTimeoutIntercceptor(Context context) {
        this.context = context;
        CIPStorageCenter storage = StorageUtil.getStorageCenter(context);
        // Registering before the first load means a change made right after construction still
        // triggers a reload.
        storage.registerCIPStorageChangeListener(this);
        load(storage);
    }

    private void load(CIPStorageCenter storage) {
        enabled = storage.getBoolean(ENABLE_KEY, false);
        // The default of 0 means no delay, even while the flag is on.
        timeoutSeconds = storage.getInteger(TIMEOUT_KEY, 0);
    }

    @Override
    public void onStorageOpened(String name, CIPStorageConfig config) {
    }

    @Override
    public void onKeyChanged(String name, CIPStorageConfig config, String key) {
        // The listener hears every key of the storage, but only these two keys trigger a reload.
        if (ENABLE_KEY.equals(key) || TIMEOUT_KEY.equals(key)) {
            load(CIPStorageCenter.instance(context, name));
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (enabled && timeoutSeconds > 0) {
            try {
                // A value of 3 sleeps 3000 ms. The long multiply keeps large second counts from
                // overflowing int.
                Thread.sleep(timeoutSeconds * 1000L);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and restores the flag, and the request still
                // proceeds.
                Thread.currentThread().interrupt();
            }
        }
        return chain.proceed(chain.request());
    }
}
