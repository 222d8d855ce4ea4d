/*
 * Wraps CIPStorageCenter for the DEFAULT_NAME channel, offering typed key/value getters and
 * setters plus lookups of directories under that channel. Every key/value method first needs a
 * non-null context and a non-empty key. When that check fails, getters return the caller's default
 * and setters do nothing. Otherwise each one resolves the store through getStorageCenter on every
 * call. The two directory methods skip that check and hand the context straight to
 * CIPStorageCenter.requestFilePath.
 */
package com.meituan.android.mrn.common;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;

import java.io.File;

/**
 * 管理CIP持久化文件
 */
public class MRNCIPStorageCenter {

    @Deprecated
    public static final String DEBUG_KIT_NAME = "mrn_debug_kit";

    public static final String DEFAULT_NAME = "mrn_default";
    public static final String CACHE_NAME = "mrn_cache";

    /**
     * On the fallback path the primitive default is boxed, so that path never yields null.
     */
    public static Boolean getBoolean2(Context context, String key, boolean defaultValue) {
        if (context != null && !TextUtils.isEmpty(key)) {
            return getStorageCenter(context).getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Int values go through the store's integer accessors, so a key written by setInt is read back
     * by this method.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        if (context != null && !TextUtils.isEmpty(key)) {
            return getStorageCenter(context).getInteger(key, defaultValue);
        }
        return defaultValue;
    }

    public static long getLong2(Context context, String key, long defaultValue) {
        if (context != null && !TextUtils.isEmpty(key)) {
            return getStorageCenter(context).getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static String getString2(Context context, String key, String defaultValue) {
        if (context != null && !TextUtils.isEmpty(key)) {
            return getStorageCenter(context).getString(key, defaultValue);
        }
        return defaultValue;
    }

    public static void setBoolean2(Context context, String key, Boolean value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            getStorageCenter(context).setBoolean(key, value);
        }
    }

    public static void setInt(Context context, String key, int value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            getStorageCenter(context).setInteger(key, value);
        }
    }

    public static void setLong2(Context context, String key, long value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            getStorageCenter(context).setLong(key, value);
        }
    }

    public static void setString2(Context context, String key, String value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            getStorageCenter(context).setString(key, value);
        }
    }

    /**
     * Requests the "cache" subfolder of the DEFAULT_NAME channel with the NEITHER config; unlike
     * the key/value methods, this call does not check the context first.
     */
    public static File getCacheDir(Context context) {
        return CIPStorageCenter.requestFilePath(context, DEFAULT_NAME, "cache", CIPStorageConfig.NEITHER);
    }

    /**
     * The DEFAULT_NAME channel's own directory, where downloaded files such as debug fonts are kept.
     */
    public static File getStorageDir(Context context) {
        // Same channel and NEITHER config as getCacheDir; only the empty path argument differs.
        return CIPStorageCenter.requestFilePath(context, DEFAULT_NAME, "", CIPStorageConfig.NEITHER);
    }

    /**
     * The instance is looked up on each call, not held in a field, so every accessor here uses
     * whatever CIPStorageCenter.instance returns for DEFAULT_NAME.
     */
    public static CIPStorageCenter getStorageCenter(Context context) {
        return CIPStorageCenter.instance(context, DEFAULT_NAME);
    }
}
