/*
 * Builds an ObjectBox BoxStoreBuilder by reflection. It loads the class named by the bean's path,
 * calls that class's public no-argument builder method and casts the result. Any failure is logged
 * as a warning and becomes a null return, so callers must check for null.
 */
package com.sankuai.saas.foundation.storage.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.storage.bean.BoxStoreBean;

import io.objectbox.BoxStoreBuilder;

import java.lang.reflect.Method;

public class ClzUtils {

    @Nullable
    public static BoxStoreBuilder generateBoxBuilder(@NonNull BoxStoreBean bean) {
        Class clz = loadMyObjectBoxClz(bean);
        if (clz == null) {
            return null;
        }
        return generateBoxBuilder(clz);
    }

    @Nullable
    private static Class loadMyObjectBoxClz(@NonNull BoxStoreBean bean) {
        try {
            return Class.forName(bean.getMyObjectBoxClzPath());
        } catch (Exception e) {
            SaLogger.warnWithThrowable("ClzUtils", "loadMyObjectBoxClz exception", e);
            return null;
        }
    }

    @Nullable
    private static BoxStoreBuilder generateBoxBuilder(@NonNull Class clz) {
        try {
            Method method = clz.getMethod("builder");
            method.setAccessible(true);
            // The null receiver requires builder to be static; a result that isn't a
            // BoxStoreBuilder throws ClassCastException, which the catch also turns into null.
            return BoxStoreBuilder.class.cast(method.invoke(null));
        } catch (Exception e) {
            SaLogger.warnWithThrowable("ClzUtils", "generateBoxBuilder exception", e);
            return null;
        }
    }
}
