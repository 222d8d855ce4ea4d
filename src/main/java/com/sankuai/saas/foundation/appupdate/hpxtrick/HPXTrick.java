/*
 * Reads two non-public static helpers of UpdateUtilsV2 through reflection and writes the static
 * sDebug field of UpdateManagerV2 the same way. Each method looks up its member on every call and
 * opens access to it. On any exception it logs at debug level under the AppUpdate tag instead of
 * throwing. When a member is missing or its signature differs, callers therefore get false or no
 * effect.
 */
package com.sankuai.saas.foundation.appupdate.hpxtrick;

import android.content.Context;

import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.util.UpdateUtilsV2;
import com.sankuai.saas.common.util.log.SaLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches non-public members of the update SDK through reflection.
 */
public class HPXTrick {
    public static boolean hasValidApk(Context context, int versionCode) {
        try {
            Method method = UpdateUtilsV2.class.getDeclaredMethod("hasValidApk", Context.class, int.class);
            method.setAccessible(true);
            // invoke gets a null receiver, so the target must be static. A result that is not a
            // Boolean fails the cast and ends in the catch, which returns false.
            return (boolean) method.invoke(null, context, versionCode);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("AppUpdate", "trick hasValidApk: ", e);
        }
        return false;
    }

    public static boolean isNetworkWifi(Context context) {
        try {
            Method method = UpdateUtilsV2.class.getDeclaredMethod("isNetworkWifi", Context.class);
            method.setAccessible(true);
            return (boolean) method.invoke(null, context);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("AppUpdate", "trick isNetworkWifi: ", e);
        }
        return false;
    }

    public static void setDebug(boolean debug) {
        try {
            Field updateIsDebug = UpdateManagerV2.class.getDeclaredField("sDebug");
            updateIsDebug.setAccessible(true);
            updateIsDebug.set(null, debug);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("AppUpdate", "trick setDebug: ", e);
        }
    }
}
