package com.meituan.android.common.horn2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StatFs;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.common.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's small helpers: clocks, the app's package facts, the config server's JSON and the blob
 * marker.
 */
public final class HornUtils {

    /**
     * The config content of a blob config: this marker, then the file's download address (19
     * characters, which the storage strips before it downloads).
     */
    static final String BLOB_PREFIX = "horn-blob-content::";

    /**
     * The manifest meta-data that holds the app's config token.
     */
    static final String TOKEN_META_DATA = "horn_token";

    static final String SDK_VERSION = "2.0";

    private HornUtils() {
    }

    /**
     * Wall-clock time, comparable between processes (request times are stored for all of them).
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Monotonic time, for durations within this process.
     */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Only a high-priority process (the main one, or one that the config names) fetches from the
     * network; the others read what it stored.
     */
    public static boolean canFetchFromNetwork(Context context) {
        return context != null && HighPriorityProcessHelper.getInstance().isHighPriority(context);
    }

    @Nullable
    public static String getAppVersion(Context context) {
        PackageInfo info = Utils.getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    @Nullable
    public static String getPackageName(Context context) {
        return context == null ? null : context.getPackageName();
    }

    /**
     * The app's config token from its manifest meta-data, or null when it gives none.
     */
    @Nullable
    public static String getToken(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(TOKEN_META_DATA);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Free bytes of the app's data partition; 0 before the SDK knows its context.
     */
    public static long getAvailableRomSpace() {
        Context context = com.meituan.android.common.horn.InnerHorn.appContext;
        if (context == null) {
            return 0L;
        }
        StatFs statFs = new StatFs(context.getFilesDir().getAbsolutePath());
        return statFs.getAvailableBytes();
    }

    public static boolean isBlobContent(String content) {
        return content != null && content.startsWith(BLOB_PREFIX);
    }

    /**
     * Each member of a JSON object as text: strings as they are, objects and arrays as their JSON,
     * JSON null as null. Text that is no JSON object gives an empty map.
     */
    @NonNull
    public static Map<String, String> jsonToMap(String json) {
        if (json == null) {
            return new HashMap<>();
        }
        try {
            return jsonToMap(new JSONObject(json));
        } catch (JSONException e) {
            return new HashMap<>();
        }
    }

    @NonNull
    public static Map<String, String> jsonToMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            map.put(key, value == null || value == JSONObject.NULL ? null : value.toString());
        }
        return map;
    }
}
