/*
 * Keeps one process-wide set of image settings, with defaults in its fields. init stores the
 * context, shares it with IMBaseEnvironment, and overwrites five of the fields from the
 * dpimageview storage channel. Each of those fields keeps its current value when nothing is stored
 * for it.
 */
package com.dianping.imagemanager.base;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

/**
 * The image manager's settings. init keeps the application context and reads the values that
 * DynamicConfigHelper stored for the next start; applyImmediately changes the live ones.
 */
public class DPImageEnvironment {

    public static final String STORAGE_CHANNEL = "dpimageview";

    private static final DPImageEnvironment INSTANCE = new DPImageEnvironment();

    public int downloadChannel;
    public int urlTransformFlag = 4;
    public int connectTimeout = 15000;
    public int readTimeout = 15000;
    public int networkThreadNum = 4;
    public int lruSizeDenominator = 32;

    private Context context;
    private String unionId;
    private CIPStorageCenter storageCenter;

    public static DPImageEnvironment getInstance() {
        return INSTANCE;
    }

    /**
     * Runs once; later calls keep the first context.
     */
    public synchronized void init(Context context) {
        // A null context is ignored, so a later call with a real one can still initialise.
        if (this.context != null || context == null) {
            return;
        }
        // The application context is kept when there is one, so this singleton does not hold on to
        // a shorter-lived context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IMBaseEnvironment.getInstance().context = this.context;
        CIPStorageCenter storage = getStorageCenter();
        downloadChannel = storage.getInteger("downloadChannel", downloadChannel);
        connectTimeout = storage.getInteger("altmanNetworkConnectTimeout", connectTimeout);
        readTimeout = storage.getInteger("altmanNetworkReadTimeout", readTimeout);
        // Both are clamped to at least 1, so a stored 0 or negative value gives 1. A thread pool
        // cannot be built with a maximum of zero threads from networkThreadNum.
        networkThreadNum = Math.max(1, storage.getInteger("altmanThreadNum", networkThreadNum));
        lruSizeDenominator = Math.max(1, storage.getInteger("lruSizeDenominator", lruSizeDenominator));
    }

    /**
     * Built lazily from the kept context; init calls it only after that context is set.
     */
    public synchronized CIPStorageCenter getStorageCenter() {
        if (storageCenter == null) {
            storageCenter = CIPStorageCenter.instance(context, STORAGE_CHANNEL);
        }
        return storageCenter;
    }

    public String getUnionId() {
        return unionId;
    }

    public void updateUuid(String uuid) {
        this.unionId = uuid;
    }
}
