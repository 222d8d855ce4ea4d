/*
 * Wraps a CIPStorageCenter store behind typed get, set and remove methods keyed by the string
 * constants declared here. Each store is named after the app's package plus a name given by the
 * caller. Instances come only from the static factories, which reject a null context before
 * building one. createSingleProcess is create with the single-process key as the name. Every
 * accessor hands its key and value or default straight to the store.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

public class Preferences {
    public static final String CAT_PV_LOGGING_KEY = "cat_pv_logging";
    public static final String HONOR_PUSH_ENABLED_KEY = "honor_push_enabled";
    public static final String DEVICE_MIGRATION_ENABLED_KEY = "device_migration_enabled";
    public static final String BETA_KEY = "beta";
    public static final String PRODUCT_KEY = "product";
    public static final String SINGLE_PROCESS_DPPUSH_KEY = "singleprocessdppush";
    public static final String MULTI_PROCESS_DPPUSH_KEY = "multiprocessdppush";
    public static final String DPPUSH_FILE_CHANNEL_KEY = "dppushfilechannel";
    public static final String KEEP_ALIVE_INTERVAL_KEY = "keepAliveInterval";
    public static final String PUSH_TOKEN_KEY = "pushToken";
    public static final String PUSH_CHANNEL_KEY = "pushChannel";
    public static final String MI_REG_ID_KEY = "miRegId";
    public static final String RECONNECT_INTERVAL_KEY = "reconnectInterval";
    public static final String SERVER_TIMEOUT_KEY = "serverTimeout";
    public static final String MSG_IDS_KEY = "msgIds";
    public static final String PUSH_TAG_KEY = "pushTag";
    public static final String PUSH_ENV_KEY = "pushEnv";
    public static final String HW_PUSH_TOKEN_KEY = "hwPushToken";
    public static final String WAKE_UP_INTERVAL_KEY = "wakeUpInterval";
    public static final String ENABLE_FAKE_SERVICE_KEY = "enableFakeService";
    public static final String GT_CLIENT_ID_KEY = "gtClientId";
    public static final String MZ_PUSH_ID_KEY = "mzPushId";
    public static final String VIVO_PUSH_ID_KEY = "vivoPushId";
    public static final String OPUSH_ID_KEY = "oPushId";
    public static final String FCM_TOKEN_KEY = "fcmToken";
    public static final String HONOR_TOKEN_KEY = "honorToken";
    public static final String REMOTE_PUSH_TOKEN_KEY = "remotepushtoken";
    public static final String REMOTE_THIRD_TOKEN_KEY = "remotethirdtoken";
    public static final String SERVICE_ALIVE_KEY = "service_alive";
    public static final String MSG_CHANNEL_KEY = "msg_channel_key";
    /**
     * Assigned once in the constructor and shared by every accessor, so all reads and writes on
     * one instance hit the same named store.
     */
    private CIPStorageCenter storage;

    private Preferences(Context context, String name) {
        // Uses the application context rather than the caller's context. With package
        // "com.example" and name "singleprocessdppush", the store name becomes
        // "com.example_singleprocessdppush".
        this.storage = CIPStorageCenter.instance(context.getApplicationContext(), context.getPackageName() + "_" + name, 2);
    }

    /**
     * Throws a plain checked Exception for a null context, so every caller must catch or declare
     * it even though the constructor itself never throws.
     */
    public static Preferences create(Context context, String name) throws Exception {
        if (context == null) {
            throw new Exception("Application is dead");
        }
        return new Preferences(context, name);
    }

    /**
     * The null check here duplicates the one in create, so a null context fails with the same
     * message on either path.
     */
    public static Preferences createSingleProcess(Context context) throws Exception {
        if (context == null) {
            throw new Exception("Application is dead");
        }
        return create(context, SINGLE_PROCESS_DPPUSH_KEY);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.storage.getBoolean(key, defaultValue);
    }

    /**
     * The store's integer methods back the int accessors; getInt and setInt are the int pair.
     */
    public int getInt(String key, int defaultValue) {
        return this.storage.getInteger(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return this.storage.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return this.storage.getString(key, defaultValue);
    }

    /**
     * Deletes the key, so later reads fall back to the default the caller passes in.
     */
    public void remove(String key) {
        this.storage.remove(key);
    }

    public void setBoolean(String key, boolean value) {
        this.storage.setBoolean(key, value);
    }

    public void setInt(String key, int value) {
        this.storage.setInteger(key, value);
    }

    public void setLong(String key, long value) {
        this.storage.setLong(key, value);
    }

    public void setString(String key, String value) {
        this.storage.setString(key, value);
    }
}
