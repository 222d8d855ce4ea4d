/*
 * Reads the weixin_key entry from the app's own manifest meta-data and returns a fixed placeholder
 * string when that entry is missing, empty or unreadable.
 */
package com.meituan.epassport.base.thirdparty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class EPManifestUtil {
    public static final String WEIXIN_KEY_META_NAME = "weixin_key";

    /**
     * 获取微信的 AppID
     *
     * @param context Context
     * @return AppId
     */
    public static String getWeixinKey(Context context) {
        try {
            // GET_META_DATA is required, because without it the returned ApplicationInfo carries
            // no metaData bundle.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (applicationInfo != null) {
                String weixinKey = null;
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null) {
                    // String.valueOf turns a missing entry into the text "null" and a numeric
                    // value into its digits, which is why the check below rejects "null" as well
                    // as empty.
                    weixinKey = String.valueOf(metaData.get(WEIXIN_KEY_META_NAME));
                }
                if (!TextUtils.isEmpty(weixinKey) && !TextUtils.equals("null", weixinKey)) {
                    return weixinKey;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "YOUR_WEIXIN_APP_ID";
    }
}
