/*
 * Moves values from JSON objects into Intent extras and reads typed extras defensively.
 * putJsonExtras copies the supported entries of a fastjson JSONObject into one Bundle and merges
 * it into the intent. The Safe getters return the caller's default for a null intent, an empty key
 * or an exception thrown while reading, and log the exception as a warning through SaLogger. The
 * short getters fix the default at false, 0 or "".
 */
package com.sankuai.saas.common.util.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.log.SaLogger;

import java.io.Serializable;

/**
 * activity启动参数工具类
 */
public class IntentUtils {
    private static final String TAG = "IntentUtils";

    /**
     * 将Json参数放入intent的extras
     */
    @SuppressWarnings("ConstantConditions")
    public static void putJsonExtras(@NonNull Intent intent, @Nullable JSONObject extras) {
        // Null or empty input leaves the intent untouched.
        if (extras == null || extras.size() == 0) {
            return;
        }

        Bundle bundle = new Bundle();
        for (String key : extras.keySet()) {
            // Empty keys and null values are skipped rather than stored.
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            Object value = extras.get(key);
            if (value == null) {
                continue;
            }

            // Boxed types are tested before the Serializable fallback so that each gets its typed
            // Bundle entry; e.g. 5 held as an Integer is stored with putInt and not as a
            // Serializable.
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            }else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Short) {
                bundle.putShort(key, (Short) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if(value instanceof Serializable) {
                // Values of any other type are dropped without notice.
                bundle.putSerializable(key, (Serializable) value);
            }
        }
        // Merged into the existing extras, so a key here replaces one already on the intent.
        intent.putExtras(bundle);
    }

    public static boolean getBooleanExtraSafe(final Intent intent, final String name,
                                              final boolean defaultVal) {
        if (intent == null || TextUtils.isEmpty(name)) {
            return defaultVal;
        } else {
            // Reading extras may throw, for example when they cannot be unmarshalled; the default
            // is returned instead of the exception reaching the caller.
            try {
                return intent.getBooleanExtra(name, defaultVal);
            } catch (final Exception exception) {
                SaLogger.warnWithThrowable(TAG, "getBoolean exception", exception);
                return defaultVal;
            }
        }
    }

    public static int getIntExtraSafe(final Intent intent, final String name, final int defaultVal) {
        if (intent == null || TextUtils.isEmpty(name)) {
            return defaultVal;
        } else {
            try {
                return intent.getIntExtra(name, defaultVal);
            } catch (final Exception exception) {
                SaLogger.warnWithThrowable(TAG, "getInt exception", exception);
                return defaultVal;
            }
        }
    }

    @Nullable
    public static <T extends Parcelable> T getParcelableExtraSafe(final Intent intent,
                                                                  final String key) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return null;
        } else {
            try {
                // T is inferred at the call site; null is returned for a missing key as well as on
                // failure.
                return intent.getParcelableExtra(key);
            } catch (final Exception exception) {
                SaLogger.warnWithThrowable(TAG, "getParcelable exception", exception);
                return null;
            }
        }
    }

    public static String getStringExtraSafe(Intent intent, String name, String defaultVal) {
        if (intent == null || TextUtils.isEmpty(name)) {
            return defaultVal;
        } else {
            try {
                // A missing extra gives null, which is mapped to defaultVal, so the result is null
                // only when defaultVal is null.
                String value = intent.getStringExtra(name);
                return value == null ? defaultVal : value;
            } catch (final Exception exception) {
                SaLogger.warnWithThrowable(TAG, "getString exception", exception);
                return defaultVal;
            }
        }
    }

    /**
     * Missing, unreadable or unnamed extras all read as false.
     */
    public static boolean getBooleanExtra(final Intent intent, final String name) {
        return getBooleanExtraSafe(intent, name, false);
    }

    /**
     * A returned 0 cannot be told apart from a stored 0.
     */
    public static int getIntExtra(final Intent intent, final String name) {
        return getIntExtraSafe(intent, name, 0);
    }

    /**
     * Never null, since "" is the default.
     */
    public static String getStringExtra(final Intent intent, final String name) {
        return getStringExtraSafe(intent, name, "");
    }
}
