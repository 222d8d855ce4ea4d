/*
 * Reads the weixin_key meta-data entry from the app's own manifest and returns it as a string, or
 * an empty string when it is not available.
 */
package com.meituan.msi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meituan.msi.log.ApiLog;

public class ManifestUtil {

    public static final String WEIXIN_KEY_META_DATA_NAME = "weixin_key";

    public static String getWeixinKey(Context context) {
        ApplicationInfo appInfo;
        try {
            PackageManager pm = context.getPackageManager();
            appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                String key = null;
                if (appInfo.metaData != null) {
                    Object value = appInfo.metaData.get(WEIXIN_KEY_META_DATA_NAME);
                    // Non-string meta-data values are converted with String.valueOf, so an integer
                    // 123 becomes "123".
                    key = value == null ? null : String.valueOf(value);
                }
                if (!TextUtils.isEmpty(key)) {
                    return key;
                }
            }
        } catch (Exception e) {
            ApiLog.logError("getWeiXinKey: " + e.getMessage());
        }
        // The empty string covers a missing entry, an empty value and a lookup failure; a failure
        // is logged first.
        return "";
    }


}
