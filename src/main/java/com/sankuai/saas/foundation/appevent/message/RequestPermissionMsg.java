package com.sankuai.saas.foundation.appevent.message;

import android.content.pm.PackageManager;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 页面权限申请返回Map
 */
@Keep
public class RequestPermissionMsg {

    /**
     * key : 权限名称
     * value: {@link PackageManager#PERMISSION_DENIED} or {@link PackageManager#PERMISSION_GRANTED}
     */
    @NonNull
    public final Map<String, Integer> permissionResultMap;

    /**
     * The map is stored as given, so later changes by the caller show through here.
     */
    public RequestPermissionMsg(@NonNull Map<String, Integer> permissionResultMap){
        this.permissionResultMap = permissionResultMap;
    }

    /**
     *
     * @param permission 权限名称
     * @return 当且仅当 map 存在 permission 并且value ==
     * {@link PackageManager#PERMISSION_GRANTED}
     */
    public boolean checkPermissionGranted(String permission) {
        // containsKey guards the lookup so an absent permission yields false instead of unboxing a
        // null.
        return permissionResultMap.containsKey(permission) && permissionResultMap.get(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean containPermission(String permission){
        return permissionResultMap.containsKey(permission);
    }
}
