/*
 * Keeps a map of per-feature downgrade switches that arrive through Horn under the key
 * "epassport_common" and are mirrored in a CIPStorage channel of the same name. init first applies
 * the stored JSON, so flags can be read before any Horn result arrives. It then registers for Horn
 * updates, sending the app key and SDK version as parameters. Each update that parses replaces the
 * static map and is written back to storage for the next start. isFeatureOpen reads the map,
 * parses the stored JSON when the map was never set, and reports the Android flag of the named
 * entry.
 */
package com.meituan.epassport.base.horn;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.horn.Horn;
import com.meituan.epassport.base.IRequiredParams;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class EpassportCommonHorn {

    private static final String hornKey = "epassport_common";

    /**
     * Last parsed config, or null until a parse yields a map; applyConfig replaces it whole and
     * never edits it in place.
     */
    private static Map<String, EpassportDowngradeBean> downgradeConfigs;

    /**
     * Gson returns null for an empty string, so an empty stored value gives a null map rather than
     * an exception, while malformed JSON throws.
     */
    private static Map<String, EpassportDowngradeBean> parseDowngradeConfigs(String json) {
        return new GsonBuilder().serializeNulls().create()
                .fromJson(json, new TypeToken<Map<String, EpassportDowngradeBean>>() {
                }.getType());
    }

    private static void loadCachedConfig(Context context) {
        // checkZeroDiff is true here, so the value just read from storage is not written back.
        applyConfig(true, getStoredString(context, hornKey, ""), context, true);
    }

    public static String getStoredString(Context context, String key, String defaultValue) {
        if (context != null && !TextUtils.isEmpty(key)) {
            return getStorage(context).getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void init(Context context) {

        try {
            loadCachedConfig(context);

            IRequiredParams requiredParams = ParamsManager.INSTANCE.getParams();

            Map params = new HashMap<>();
            params.put("appKey", requiredParams.getAppKey());
            // The SDK version is sent as a fixed literal, not read from the params object.
            params.put("sdkVersion", "7.22.2");

            Horn.register(hornKey, (enable, config) -> onHornChanged(context, enable, config), params);

        } catch (Exception e) {
            // Any failure during init, such as a missing params object, is only logged; if logging
            // itself throws, that is swallowed too.
            try {
                LogUtils.logException("EpassportCommonHorn", e);
            } catch (Exception ignored) {
            }
        }

    }

    public static void putStoredString(Context context, String key, String value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            getStorage(context).setString(key, value);
        }
    }

    private static void applyConfig(boolean enable, String config, Context context, boolean checkZeroDiff) {
        // A disabled push leaves both the in-memory map and the stored copy unchanged.
        if (!enable) {
            return;
        }

        Map<String, EpassportDowngradeBean> downgradeConfigs = null;
        try {
            downgradeConfigs = parseDowngradeConfigs(config);
        } catch (Exception e) {
            // If logging throws, the method returns; otherwise control falls through with a null
            // map, which the next block also returns on.
            try {
                LogUtils.logException("EpassportCommonHorn", e);
            } catch (Exception logException) {
                return;
            }
        }
        try {
            // Null covers both a parse failure and empty input, so bad or empty config never
            // clears a map that was already loaded.
            if (downgradeConfigs == null) {
                return;
            }
            EpassportCommonHorn.downgradeConfigs = downgradeConfigs;

            // Only configs pushed by Horn are persisted; the cached load passes true and skips the
            // write.
            if (!checkZeroDiff) {
                putStoredString(context, hornKey, config);
            }
        } catch (Exception ignored) {

        }

    }

    public static boolean isFeatureOpen(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        // Copied into a local so that a concurrent replacement of the field cannot change the map
        // partway through the lookup.
        Map<String, EpassportDowngradeBean> downgradeConfigs = EpassportCommonHorn.downgradeConfigs;
        if (downgradeConfigs == null) {
            String str = getStoredString(context, hornKey, "");
            // This result is not stored in the field, so every call made before any config loads
            // parses storage again; this parse is not wrapped in a try, so an exception reaches
            // the caller.
            downgradeConfigs = parseDowngradeConfigs(str);
        }

        if (downgradeConfigs != null && downgradeConfigs.containsKey(key)) {
            EpassportDowngradeBean bean = downgradeConfigs.get(key);
            // Only the Android flag is consulted; the iOS flag is ignored on this platform.
            return bean.isAndroidOpen();
        } else {
            return false;
        }
    }

    public static CIPStorageCenter getStorage(Context context) {
        // getStoredString and putStoredString both go through this channel, which is named after
        // the Horn key.
        return CIPStorageCenter.instance(context, hornKey);
    }

    private static void onHornChanged(Context context, boolean enable, String config) {
        applyConfig(enable, config, context, false);

    }
}
