/*
 * Keeps process-wide ABTest switches read from the Horn entry abtest_config: whether Arena and
 * Babel are on, whether the process lock and the cache-update lock are used, and the process-lock
 * retry count. initialize fills them from Horn's cache, then registers a callback that reparses
 * every successful non-empty update; before that the getters return the field defaults. The
 * volatile fields are written by parseConfig and read without locking by the getters.
 */
package com.sankuai.meituan.abtestv2.utils;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import org.json.JSONObject;

/**
 * ABTest Horn configuration helper.
 * Reads configuration switches from Horn for controlling feature behavior.
 */
public class ABTestHornConfigHelper {

    private static final String LOG_TAG = "HornConfig";
    private static final String CONFIG_KEY = "abtest_config";

    private static final String KEY_ENABLE_ARENA = "enableArena";
    private static final String KEY_USE_PROCESS_LOCK = "useProcessLock";
    private static final String KEY_UPDATE_CACHE_LOCK = "updateCacheLock";
    private static final String KEY_PROCESS_LOCK_RETRY_TIMES = "processLockRetryTimes";
    private static final String KEY_ENABLE_BABEL = "enableBabel";

    private static volatile boolean arenaEnabled = true;
    private static volatile boolean useProcessLock = false;
    private static volatile boolean updateCacheLock = false;
    /**
     * Default retry count until a config supplies processLockRetryTimes.
     */
    private static volatile int processLockRetryTimes = 10;
    private static volatile boolean babelEnabled = false;

    private static volatile boolean initialized = false;

    /**
     * Initialize Horn configuration listener.
     * Does nothing if already initialized.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        // The flag is set before the cache read and registration, so a second call returns at once
        // even if those steps threw.
        initialized = true;

        // Install the Logan logger for ABTestLog
        ABTestLog.init(true);

        // Read initial config from cache
        String cachedConfig = Horn.accessCache(CONFIG_KEY);
        // An empty cache or the literal text "null" leaves the defaults in place.
        if (!TextUtils.isEmpty(cachedConfig) && !"null".equals(cachedConfig)) {
            parseConfig(cachedConfig);
        }

        // Register for config changes
        Horn.register(CONFIG_KEY, new HornCallback() {
            @Override
            public void onChanged(boolean success, String json) {
                // Failed or empty updates are ignored, keeping the last parsed values.
                if (success && !TextUtils.isEmpty(json)) {
                    onHornConfigChanged(json);
                }
            }
        });
    }

    /**
     * Parse Horn config JSON and update switch values.
     */
    private static void parseConfig(String json) {
        try {
            // Malformed JSON throws here and is swallowed, leaving all switches as they were.
            JSONObject config = new JSONObject(json);
            ABTestLog.log(LOG_TAG, "parseConfig: " + config);
            // Every switch is reassigned on each parse, so a key missing from a newer config falls
            // back to its default rather than keeping the old value.
            arenaEnabled = config.optBoolean(KEY_ENABLE_ARENA, true);
            useProcessLock = config.optBoolean(KEY_USE_PROCESS_LOCK, false);
            updateCacheLock = config.optBoolean(KEY_UPDATE_CACHE_LOCK, false);
            processLockRetryTimes = config.optInt(KEY_PROCESS_LOCK_RETRY_TIMES, 10);
            babelEnabled = config.optBoolean(KEY_ENABLE_BABEL, false);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Reset initialization flag.
     */
    public static synchronized void reset() {
        // Only the flag is cleared; switch values stay, and the next initialize rereads the cache
        // and registers another callback.
        initialized = false;
    }

    private ABTestHornConfigHelper() {
    }

    /**
     * Called when Horn config changes.
     */
    static void onHornConfigChanged(String json) {
        parseConfig(json);
    }

    public static boolean isBabelEnabled() {
        return babelEnabled;
    }

    public static boolean isArenaEnabled() {
        return arenaEnabled;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static int getProcessLockRetryTimes() {
        return processLockRetryTimes;
    }

    public static boolean isUpdateCacheLockEnabled() {
        return updateCacheLock;
    }

    public static boolean isUseProcessLock() {
        return useProcessLock;
    }
}
