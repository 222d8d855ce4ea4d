/*
 * Persists app-update state in a storage named "ddUpdate" that is created on first use.
 * saveVersionInfo writes a force-update flag and the result of Turbo.toJson on the version info
 * under "update_info", and isForceUpdate reads that flag back. One shared instance comes from
 * getInstance. The get and put helpers read and write any key in the same storage.
 */
package com.meituan.android.uptodate.util;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.turbo.Turbo;
import com.meituan.android.uptodate.model.VersionInfo;

public class UpdatePreferUtilsV2 {

    private static final String PREF_NAME = "mtplatform_update_pref";
    public static final String UPDATE_BREAK_POINT_KEY = "update_break_point";
    public static final String UPDATE_DOWNLOAD_FILE_KEY = "update_download_file";

    private static volatile UpdatePreferUtilsV2 instance = null;

    private static final String UPDATE_FORCE_KEY = "update_force";

    private Context context;
    private CIPStorageCenter storage;

    private UpdatePreferUtilsV2(Context context) {
        // Prefers the application context so the shared instance does not keep the caller's
        // activity; falls back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private CIPStorageCenter getStorage() {
        if (storage == null) {
            // Created on first access and then reused by every read and write in this class.
            storage = CIPStorageCenter.instance(context, "ddUpdate", 0);
        }
        return storage;
    }

    /**
     * Only the context passed on the first call is kept; later calls ignore their argument.
     */
    public static UpdatePreferUtilsV2 getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdatePreferUtilsV2.class) {
                if (instance == null) {
                    instance = new UpdatePreferUtilsV2(context);
                }
            }
        }
        return instance;
    }

    public void saveVersionInfo(VersionInfo versionInfo) {
        boolean isForce = false;
        if (versionInfo != null) {
            // True only when isUpdated is set and forceupdate equals 1; a null versionInfo,
            // forceupdate 2 or isUpdated false all store false.
            isForce = versionInfo.isUpdated && versionInfo.forceupdate == 1;
        }
        // The flag is written before serialization, so it is stored even if the JSON step below
        // throws.
        getStorage().setBoolean(UPDATE_FORCE_KEY, isForce);
        try {
            putString("update_info", Turbo.toJson(versionInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public int getInt(String key, int default_value) {
        return getStorage().getInteger(key, default_value);
    }

    @Deprecated
    public long getLong3(String key, long default_value) {
        return getStorage().getLong(key, default_value);
    }

    @Deprecated
    public String getString3(String key) {
        // Returns null when the key has never been written.
        return getStorage().getString(key, null);
    }

    public boolean isForceUpdate() {
        return getStorage().getBoolean(UPDATE_FORCE_KEY, false);
    }

    @Deprecated
    public void putInt(String key, int value) {
        getStorage().setInteger(key, value);
    }

    @Deprecated
    public void putLong(String key, long value) {
        getStorage().setLong(key, value);
    }

    @Deprecated
    public void putString(String key, String value) {
        getStorage().setString(key, value);
    }
}
