/*
 * In beta builds, rewrites private static state of the Robust hot-fix classes and calls their
 * private static methods through reflection. hookApkHash takes a debug APK hash from
 * WeaklyConfigService and writes it into ApkHashUtils only if it passes the format check.
 * loadRobustPatch sets Robust.lastHotfixFromNetTime to 0 and then invokes Robust.doHotfixFromNet
 * with the app Context. Every reflective failure is caught and only logged at debug level.
 */
package com.sankuai.saas.foundation.robust.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.appevent.util.ApkHashUtils;
import com.meituan.robust.assistant.report.Robust;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class HookUtils {
    /**
     * Whole-string match of exactly 32 lowercase hex digits, so uppercase digits or a length of 31
     * or 33 are rejected.
     */
    private static final String APK_HASH_REG = "^[0-9a-f]{32}$";

    private HookUtils() {
        throw new IllegalStateException("shouldn't init instance");
    }

    public static void applyApkHash(String value) {
        // The isEmpty test comes first because Pattern.matches throws on null, and null is what
        // getMockApKHashStr returns when the key is unset.
        if (!TextUtils.isEmpty(value) && Pattern.matches(APK_HASH_REG, value)) {
            modifyRobustStaticEnv(ApkHashUtils.class, "robustApkHashValue", value);
        }
    }


    /**
     * 注入调试配置中的apkHash
     */
    public static void hookApkHash() {
        if (SaContext.isBeta()) {
            String value = getMockApKHashStr();
            HookUtils.applyApkHash(value);
        }
    }

    private static void invokeRobustStaticMethod(Class<?> clz, String methodName, List<Class<?>> clzes, Object args) {
        try {
            Method declaredMethod = clz.getDeclaredMethod(methodName, clzes.toArray(new Class[0]));
            declaredMethod.setAccessible(true);
            // args is passed as a single Object, so invoke receives exactly one argument and only
            // one-parameter methods fit.
            declaredMethod.invoke(null, args);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("robust", "hook robust static method fail, the clz is " + clz.getName()
                    + ", the methodName is " + methodName + ", the value is " + args, e);
        }
    }

    public static void loadRobustPatch() {
        if (SaContext.isBeta()) {
            // Set before the call below, so the field already holds 0 when doHotfixFromNet starts.
            modifyRobustStaticEnv(Robust.class, "lastHotfixFromNetTime", 0);
            invokeRobustStaticMethod(Robust.class, "doHotfixFromNet",
                    Collections.singletonList(Context.class), SaContext.getContext());
        }
    }

    private static void modifyRobustStaticEnv(Class clz, String fieldName, Object value) {
        try {
            Field declaredField = clz.getDeclaredField(fieldName);
            declaredField.setAccessible(true);
            declaredField.set(null, value);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("robust", "hook robust static variable fail, the clz is " + clz.getName()
                    + ", the fieldName is " + fieldName + ", the value is " + value, e);
        }
    }

    @Nullable
    private static String getMockApKHashStr() {
        return BundlePlatform.getService(WeaklyConfigService.class).getString("debug_robust_apkHash", null);
    }

}
