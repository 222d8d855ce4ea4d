/*
 * Holds process-wide static state for light navigation: the device uuid, a weakly held Activity,
 * and a VIP flag. isVip works the flag out once from the preset uuid list and then caches it.
 */
package com.meituan.sankuai.navisdk.shadow.lightNavi.lightConst;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.shadow.horn.PresetHornManager;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

import java.lang.ref.WeakReference;
import java.util.List;

public class LightNaviRuntimeDataHolder {
    private static final String TAG = "LightNaviRuntimeDataHolder";
    public static String uuid;
    /**
     * Null means not yet decided. Once isVip stores true or false, that value is returned without
     * another lookup.
     */
    private static Boolean vipState = null;
    @Nullable
    private static WeakReference<Activity> activityRef;

    @Nullable
    public static WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public static void setActivityRef(@Nullable WeakReference<Activity> activityRef) {
        LightNaviRuntimeDataHolder.activityRef = activityRef;
    }

    public static Boolean isVip() {
        // Return the cached result if present, otherwise check the preset VIP uuid list
        if (vipState != null) {
            return vipState;
        }
        try {
            List<String> vipUuid = PresetHornManager.getNaviVipUuid();
            // Only a non-empty list settles the answer. A null or empty list leaves vipState null,
            // so isVip returns null and looks again on the next call. A cached result reflects
            // uuid as it was at that moment.
            if (vipUuid != null && !vipUuid.isEmpty()) {
                vipState = vipUuid.contains(uuid);
            }
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + "isVip() called with: " + "e = [" + e + "]", 3);
            vipState = false;
        }

        return vipState;
    }

}
