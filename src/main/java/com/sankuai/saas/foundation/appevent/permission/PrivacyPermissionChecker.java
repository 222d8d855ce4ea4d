/*
 * Checks a privacy permission by name alone, looking up its token first. Only the two location
 * names, Locate.continuous and Locate.once, have tokens in the static map; any other name gets the
 * token "default". The map is private and filled only in the static initialiser, so after class
 * loading it is only read.
 */
package com.sankuai.saas.foundation.appevent.permission;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.privacy.interfaces.Privacy;

import java.util.HashMap;
import java.util.Map;

/**
 * 隐私权限帮助类
 */
public class PrivacyPermissionChecker {

    private static final String TAG = "PrivacyPermissionCheck";

    private static final Map<String, String> PERMISSION_TOKEN_MAP = new HashMap<>();

    static {
        PERMISSION_TOKEN_MAP.put("Locate.continuous",
                PrivacyPermission.PERMISSION_LOCATION_CONTINUOUS_TOKEN);
        PERMISSION_TOKEN_MAP.put("Locate.once",
                PrivacyPermission.PERMISSION_LOCATION_ONCE_TOKEN);
    }

    /**
     * 权限是否已经被赋予
     *
     */

    public static boolean isPermissionGranted(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            Log.d(TAG, "runtime permission check params error");
            return false;
        }
        // Grants only when the guard returns a positive value; a null context or empty name
        // returns false before any token lookup.
        return Privacy.createPermissionGuard().checkPermission(context, permission,
                getPermissionToken(permission)) > 0;
    }

    /**
     * 获取指定权限对应的令牌。
     * @param permission 权限名称
     * @return 指定权限对应的令牌，如果没有指定则返回"default"。
     */
    public static String getPermissionToken(String permission) {
        // Example: "Locate.once" yields the once-location token, while "camera" or a null name
        // yields "default", because HashMap.get returns null for a missing or null key.
        String result = PERMISSION_TOKEN_MAP.get(permission);
        if (result == null) {
            result = "default";
        }
        return result;
    }
}
