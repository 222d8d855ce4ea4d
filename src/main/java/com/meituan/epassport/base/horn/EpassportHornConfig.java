/*
 * Tracks two MRN switches from the Horn key "epassport_imerchant_mrn_android" and caches the raw
 * JSON in the CIPStorage channel named by mrnStorageName. init applies the stored copy first, then
 * registers for Horn updates. Each update is stored and then parsed. isForgetPasswordMrnOpen is
 * true only when both switches are true.
 */
package com.meituan.epassport.base.horn;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.horn.Horn;
import com.meituan.epassport.base.utils.LogUtils;

import org.json.JSONObject;

public class EpassportHornConfig {

    public static final String mrnStorageName = "epassport_mrn_default";

    /**
     * Key under which the cached JSON is kept inside the mrnStorageName channel.
     */
    private static final String mrnKey = "CIP_KEY_EPASSPORTMRN";

    private static boolean mrnEnable;

    private static boolean forgetPasswordMrnEnable;

    private static void loadCachedConfig(Context context) {
        // Passes checkZeroDiff as true, so the stored value is parsed but not written back.
        applyConfig(true, getStoredString(context, mrnKey, ""), context, true);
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

            Horn.register("epassport_imerchant_mrn_android", (enable, config) -> onHornChanged(context, enable, config));

        } catch (Exception e) {
            LogUtils.logException("EpassportHornConfig", e);
        }

    }

    public static void putStoredString(Context context, String key, String value) {
        if (context != null && !TextUtils.isEmpty(key)) {
            getStorage(context).setString(key, value);
        }
    }

    private static void applyConfig(boolean enable, String config, Context context, boolean checkZeroDiff) {

        try {
            // Storage is written before parsing, so a config that fails to parse is still saved
            // and is read again at the next start; the parse exception is swallowed.
            if (enable && !TextUtils.isEmpty(config)) {
                if (!checkZeroDiff) {
                    putStoredString(context, mrnKey, config);
                }
                JSONObject jsonObject = new JSONObject(config);
                // optBoolean gives false for a missing key; for example, {"mrnEnable":true} sets
                // mrnEnable to true and forgetPasswordMrnEnable to false.
                mrnEnable = jsonObject.optBoolean("mrnEnable");
                forgetPasswordMrnEnable = jsonObject.optBoolean("switchForgetPasswordMRN");
            } else {
                if (!checkZeroDiff) {
                    putStoredString(context, mrnKey, "");
                }
                // Only mrnEnable is cleared and forgetPasswordMrnEnable keeps its old value, but
                // isForgetPasswordMrnOpen still returns false because it needs both.
                mrnEnable = false;
            }
        } catch (Exception ignored) {

        }

    }

    public static CIPStorageCenter getStorage(Context context) {
        return CIPStorageCenter.instance(context, mrnStorageName);
    }

    public static boolean isForgetPasswordMrnOpen() {
        // For example, mrnEnable true with switchForgetPasswordMRN absent gives false.
        return mrnEnable && forgetPasswordMrnEnable;
    }

    private static void onHornChanged(Context context, boolean enable, String config) {
        applyConfig(enable, config, context, false);

    }
}
