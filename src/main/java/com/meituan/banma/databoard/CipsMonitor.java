/*
 * Sends one-time report events, through DataBoard's config, about reads that fall back to older
 * storage. All three report methods share one list of reported keys, so a key reported by one is
 * skipped by the others. The checks that read storage run on one background thread, in submission
 * order. Every path first returns early when DataboardPrefs.isCipsMonitorEnabled is true, which
 * holds while its stored flag is 0 or unset.
 */
package com.meituan.banma.databoard;

import android.util.ArrayMap;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.sharepreferences.ISharePreferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CipsMonitor {
    private static final String TAG = "CipsMonitor";
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static final List<String> reportedKeys = new CopyOnWriteArrayList<>();

    public static void reportStillReadFromSp(final String key, final ISharePreferences delegate) {
        if (DataboardPrefs.isCipsMonitorEnabled()) {
            return;
        }
        // The key is marked before the background checks run, so a key whose checks end early is
        // not examined again in this process.
        if (reportedKeys.contains(key)) {
            return;
        }
        reportedKeys.add(key);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reports only keys that the delegate holds and DataBoard lacks.
                    if (!delegate.contains(key)) {
                        return;
                    }
                    if (DataBoard.getInstance().contains(key)) {
                        return;
                    }
                    // Checked here on the background thread, whereas shouldSkipReport checks the
                    // config before marking the key.
                    if (DataBoard.getConfig() == null) {
                        LogUtils.logDebug(TAG, "monitor dep inject is empty");
                        return;
                    }
                    Map<String, Object> params = new ArrayMap<>();
                    params.put("cache_key", key);
                    DataBoard.getConfig().reportEvent("still_read_from_sp", params);
                    LogUtils.logDebug(TAG, "reported key from sp: " + key);
                } catch (Throwable e) {
                    LogUtils.logDebug(TAG, e);
                }
            }
        });
    }

    /**
     * Returns true to skip; it marks the key only when every check passes, so a missing config
     * leaves the key free for a later attempt.
     */
    private static boolean shouldSkipReport(final String key) {
        if (DataboardPrefs.isCipsMonitorEnabled()) {
            return true;
        }
        if (DataBoard.getConfig() == null) {
            LogUtils.logDebug(TAG, "monitor dep inject is empty");
            return true;
        }
        if (reportedKeys.contains(key)) {
            return true;
        }
        reportedKeys.add(key);
        return false;
    }

    /**
     * Runs on the caller's thread and does no storage check before reporting.
     */
    public static void reportSecretReadFromCips(final String key) {
        if (shouldSkipReport(key)) {
            return;
        }
        Map<String, Object> params = new ArrayMap<>();
        params.put("cache_key", key);
        DataBoard.getConfig().reportEvent("secret_data_read_not_crypto_from_cips", params);
        LogUtils.logDebug(TAG, "reported key from cips not crypto: " + key);
    }

    public static void reportSecretReadFromSp(final String key, final ISharePreferences delegate) {
        if (shouldSkipReport(key)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!delegate.contains(key)) {
                        return;
                    }
                    Map<String, Object> params = new ArrayMap<>();
                    params.put("cache_key", key);
                    DataBoard.getConfig().reportEvent("secret_data_read_not_crypto_from_sp", params);
                    LogUtils.logDebug(TAG, "reported key from sp not crypto: " + key);
                } catch (Throwable e) {
                    LogUtils.logDebug(TAG, e);
                }
            }
        });
    }
}
