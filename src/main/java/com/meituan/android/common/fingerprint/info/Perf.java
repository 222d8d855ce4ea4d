/*
 * Sends one monitoring log per fingerprint item with the app version cut to major.minor, the OS
 * release, the item key and a status code. get_error_code picks that code from a permission map,
 * filled at class load with keys A1 to A57 all set true, and from whether the item's data is
 * empty. report_perf builds the map and sends it, logging any error instead of throwing. Nothing
 * is sent when FingerprintManager.l is false or the item is null.
 */
package com.meituan.android.common.fingerprint.info;

import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.fingerprint.FingerprintManager;
import com.meituan.android.common.fingerprint.utils.CommonFingerItemCache;
import com.meituan.android.common.fingerprint.utils.StringUtils;
import com.meituan.android.common.kitefly.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Perf {

    public static final String CODE_API_RETURN_EMPTY = "2";
    public static final String CODE_COLLECT_SUCCESS = "1";
    public static final String CODE_NO_PERMISSION = "3";


    /**
     * A false entry for an item key makes that item report code 3 before its data is looked at.
     */
    public static volatile ConcurrentHashMap<String, Boolean> permission_map = new ConcurrentHashMap<>();

    static {
        for (int i = 1; i <= 57; i++) {
            permission_map.put("A" + i, true);
        }
    }

    private static <T> String get_error_code(FingerprintInfo.FingerItem<T> fingerItem) {


        if (!permission_map.get(fingerItem.key)) {
            return CODE_NO_PERMISSION;
        }
        if (fingerItem.data == null) {
            return CODE_API_RETURN_EMPTY;
        }
        // Strings count as empty when blank or equal to "unknown" in any case, lists when they
        // have no elements; any other non-null value counts as success.
        if (fingerItem.data instanceof String) {
            String str = (String) fingerItem.data;
            if (TextUtils.isEmpty(str) || str.toLowerCase().equals("unknown")) {
                return CODE_API_RETURN_EMPTY;
            }
        }
        if (fingerItem.data instanceof List) {
            List<?> list = (List<?>) fingerItem.data;
            if (list.isEmpty()) {
                return CODE_API_RETURN_EMPTY;
            }
        }
        return CODE_COLLECT_SUCCESS;
    }

    public static <T> void report_perf(FingerprintInfo.FingerItem<T> fingerItem) {
        try {
            if (!FingerprintManager.l || fingerItem == null) {
                return;
            }
            Map<String, Object> infos = new HashMap<>();
            infos.put("appVer", split_version(CommonFingerItemCache.i));
            infos.put("osVer", Build.VERSION.RELEASE);
            infos.put("index", fingerItem.key);
            infos.put("errorCode", get_error_code(fingerItem));

            Babel.z(new Log.Builder("owl_android")
                    .tag("owl_android_field_monitor")
                    .optional(infos)
                    .generalChannelStatus(true)
                    .build());
        } catch (Throwable e) {
            StringUtils.logException(e);
        }
    }

    private static String split_version(String version) {
        if (TextUtils.isEmpty(version)) {
            return "";
        } else {
            String[] sp = version.split("\\.");
            // Only versions with three or more parts are cut: "12.5.401" becomes "12.5", while
            // "12.5" is returned unchanged.
            if (sp.length > 2) {
                return String.format("%s.%s", sp[0], sp[1]);
            } else {
                return version;
            }
        }
    }
}
