/*
 * Detects whether the display has a notch and caches the answer in a static Boolean. On Android P
 * and later, checkNotch reads the DisplayCutout from the activity's decor view insets. On older
 * versions it picks a manufacturer-specific check based on Build.MANUFACTURER: reflection into
 * vendor classes, a system property, a package-manager feature or model substrings. getCachedNotch
 * returns whatever has been cached, which is null until a check has stored a value, so checkNotch
 * must be called first.
 */
package com.dianping.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Description：全面屏适配util
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class NotchScreenUtils {
    /**
     * Passed to FtFeature.isFeatureSupport in the vivo check.
     */
    private static final int VIVO_NOTCH_FEATURE = 0x00000020; // VIVO是否有刘海

    //是否有刘海区域，尚未检测时为null
    private static Boolean sHasNotch = null;

    //按厂商判断是否有刘海
    public static boolean hasNotch(Context context) {
        String manufacturer = Build.MANUFACTURER;
        manufacturer = manufacturer != null ? manufacturer.toLowerCase() : manufacturer;
        if (manufacturer == null) {
            return false;
        }
        if (manufacturer.contains("huawei")) {  // 华为是否有刘海
            return hasNotchHuawei(context);
        } else if (manufacturer.contains("xiaomi")) {
            return hasNotchXiaomi(context);
        } else if (manufacturer.contains("oppo")) {
            return hasNotchOppo(context);
        } else if (manufacturer.contains("vivo")) {
            return hasNotchVivo(context);
        } else if (manufacturer.contains("oneplus")) {
            return hasNotchOnePlus();
        } else if (manufacturer.contains("realme")) {//realme 与 Oppo 判断方式相同
            return hasNotchOppo(context);
        }
        return false;
    }

    //是否存在 华为刘海
    private static boolean hasNotchHuawei(Context context) {
        boolean hasNotch = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            hasNotch = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("PreviewNotchHelper", "hasNotchForHuawei Exception");
        }
        return hasNotch;
    }

    //是否存在 一加 刘海
    private static boolean hasNotchOnePlus() {
        String model = android.os.Build.MODEL;
        return !TextUtils.isEmpty(model) && (model.contains("A60") ||
                model.contains("HD1900") || model.contains("GM1900"));
    }

    //是否存在 OPPO 刘海
    private static boolean hasNotchOppo(Context context) {
        boolean hasNotch = false;
        try {
            hasNotch = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("PreviewNotchHelper", "hasNotchForOppo Exception");
        }
        return hasNotch;
    }

    //是否存在 VIVO 刘海
    private static boolean hasNotchVivo(Context context) {
        boolean hasNotch = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            hasNotch = (Boolean) get.invoke(ftFeature, VIVO_NOTCH_FEATURE);
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("PreviewNotchHelper", "hasNotchForVivo Exception");
        }
        return hasNotch;
    }

    //是否存在 小米 刘海
    private static boolean hasNotchXiaomi(Context context) {
        boolean hasNotch = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            Object ret = get.invoke(SystemProperties, "ro.miui.notch");
            if ("1".equals(ret)) {
                hasNotch = true;
            } else {
                hasNotch = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("PreviewNotchHelper", "hasNotchForXiaomi Exception");
        }
        return hasNotch;
    }

    /**
     * 检测是否有刘海屏并缓存结果，android 9.0及以上从系统判断
     */
    public static void checkNotch(Activity activity) {
        // Once a value is cached, later calls do nothing, so the first successful check decides.
        if (sHasNotch != null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //从系统OS判断是否有刘海区域
            if (activity == null || activity.getWindow() == null) {
                return;
            }
            // Needs the decor view to be attached: before that getRootWindowInsets returns null,
            // the resulting exception is caught, and the cache stays null.
            checkNotchFromView(activity.getWindow().getDecorView());
        } else {//按厂商判断
            sHasNotch = NotchScreenUtils.hasNotch(activity);
        }
    }


    /**
     * 检测android 9.0的是否有刘海屏
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public static void checkNotchFromView(View rootView) {
        if (sHasNotch == null) {
            try {
                DisplayCutout displayCutout = rootView.getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    // A cutout with no bounding rectangles counts as no notch.
                    if (rects != null && rects.size() > 0) {
                        sHasNotch = true;
                    } else {
                        sHasNotch = false;
                    }
                } else {
                    sHasNotch = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取是否有刘海区域
     */
    @Nullable
    public static Boolean getCachedNotch() {
        // Null means no check has stored a result yet.
        return sHasNotch;
    }
}
