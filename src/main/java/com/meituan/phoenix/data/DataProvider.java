/*
 * Keeps a thread-safe in-memory cache of data per key in a lazily created singleton, filled from
 * disk and then from the network. getData only reads this cache and returns null until data for
 * the key has been put.
 */
package com.meituan.phoenix.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class DataProvider {
    private ConcurrentHashMap<String, PhoenixData> cache;
    private static final int delayMillis = 10000;

    private static class Holder {
        private static DataProvider instance = new DataProvider();
    }

    private DataProvider() {
        cache = new ConcurrentHashMap<>();
    }

    public static DataProvider getInstance() {
        return Holder.instance;
    }

    public PhoenixData getData(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return cache.get(key);
    }

    /**
     * With no stored data, a network fetch starts right away. With stored data, the cache is
     * filled at once and the network refresh is posted to the main looper to run after 10,000 ms.
     */
    public void fetch(final String key, final String config) {
        PhoenixData data = CIPDataStore.getData(key);
        if (data == null) {
            NetTask.start(key, config);
        } else {
            putData(key, data);
            Handler handler = new Handler(Looper.getMainLooper());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetTask.start(key, config);
                }
            }, delayMillis);
        }
    }

    public void putData(String key, PhoenixData data) {
        // Empty keys and null data are dropped; the null check also matters because
        // ConcurrentHashMap throws on null values.
        if (!TextUtils.isEmpty(key) && data != null)
            cache.put(key, data);
    }

}
