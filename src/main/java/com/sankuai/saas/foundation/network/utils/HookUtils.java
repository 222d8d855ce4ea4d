/*
 * In beta builds only, overrides the networking library's global app version with a value read
 * from weak config storage, writing the NVGlobal field by reflection. The value must look like a
 * dotted numeric version; otherwise nothing is changed.
 */
package com.sankuai.saas.foundation.network.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.nvnetwork.NVGlobal;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class HookUtils {

    /**
     * Needs at least two dot-separated digit groups: 1.2 and 10.3.1 match, while 1, 1.2. and
     * 1.2-beta do not.
     */
    private final static String APP_VERSION_NAME_REG = "^\\d+(\\.\\d+)+$";

    /**
     * Throws so the class cannot be instantiated, even by reflection.
     */
    private HookUtils() {
        throw new IllegalStateException("shouldn't init instance");
    }

    public static void hookAppVersionName() {
        if (!SaContext.isBeta()) {
            return;
        }

        String appVersionName = mockAppVersionName();
        if (!TextUtils.isEmpty(appVersionName)) {
            modifyNVGlobal("appVersion", appVersionName);
        }
    }

    @Nullable
    private static String mockAppVersionName() {
        // The null default means a missing key yields null, which is then rejected together with
        // empty strings.
        String appVersionName = BundlePlatform.getService(WeaklyConfigService.class)
                .getString("debug_environment_appVersionName", null);
        if (!TextUtils.isEmpty(appVersionName) && Pattern.matches(APP_VERSION_NAME_REG, appVersionName)) {
            return appVersionName;
        }
        return null;
    }

    /**
     * 改变 NVGlobal 属性
     *
     * @param name  属性名称
     * @param value 属性值
     */
    private static void modifyNVGlobal(@NonNull String name, @NonNull Object value) {
        Preconditions.requireNonNull(value);

        try {
            final Class<NVGlobal> cls = NVGlobal.class;
            // getDeclaredField looks up the exact name on NVGlobal itself; setAccessible allows
            // writing a private field, and set with a null target works only for a static field.
            // Any failure, such as a missing field, is logged at debug level and ignored, leaving
            // the original value in place.
            final Field declaredField = cls.getDeclaredField(name);
            declaredField.setAccessible(true);
            declaredField.set(null, value);
        } catch (Exception exception) {
            SaLogger.debugWithThrowable(Constants.LOG_MODULE, "hook network appVersion fail", exception);
        }
    }
}
