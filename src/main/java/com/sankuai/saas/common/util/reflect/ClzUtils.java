/*
 * Loads classes and creates instances from a fully qualified name through reflection, checking
 * that the class is a subtype of an expected parent type. The methods differ in how they fail.
 * loadClass logs a missing class but always throws on a type mismatch, and createInstance lets
 * reflection exceptions reach the caller. createInstanceLogged and instantiate report errors
 * through CodeLogger and return null. In both createInstance methods a type mismatch throws when
 * SaContext.isBeta() is true and returns null otherwise.
 */
package com.sankuai.saas.common.util.reflect;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;

public class ClzUtils {
    @Nullable
    public static <T> Class<? extends T> loadClass(@NonNull final String clzPath, @Nullable final Class<T> parentClz) {
        Class<?> clz = null;
        try {
            // Class.forName also runs the class's static initializers; a missing class is logged
            // and leaves clz null, so the method returns null.
            clz = Class.forName(clzPath);
        } catch (Exception e) {
            SaLogger.warnWithThrowable("ClzUtils", "loadClz exception", e);
        }
        // A null parentClz skips the check; the unchecked cast below is backed only by this check.
        if (clz != null && parentClz != null && !parentClz.isAssignableFrom(clz)) {
            throw new IllegalStateException("the " + clzPath + " is not " + parentClz.getSimpleName() + "'s sub class");
        }
        return (Class<? extends T>) clz;
    }

    @Nullable
    public static <T> T createInstance(@NonNull final String clzPath, @NonNull final Class<T> parentClz)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        if (TextUtils.isEmpty(clzPath)) {
            return null;
        }
        final Class<?> implClz = Class.forName(clzPath);
        if (!parentClz.isAssignableFrom(implClz)) {
            if (SaContext.isBeta()) {
                throw new IllegalStateException("the clzPath must subclass of parentClz");
            }
            return null;
        }
        // newInstance needs an accessible no-argument constructor; otherwise
        // IllegalAccessException or InstantiationException reaches the caller.
        return parentClz.cast(implClz.newInstance());
    }

    @Nullable
    public static <T> T createInstanceLogged(@NonNull final String clzPath, @NonNull final Class<T> parentClz,
                                             @NonNull final String scene, @NonNull final String module,
                                             @NonNull final  String event) {
        if (TextUtils.isEmpty(clzPath)) {
            return null;
        }
        Class<?> implClz = null;
        try {
            implClz = Class.forName(clzPath);
        } catch (Exception e) {
            // Reported with the caller's scene, module and event; implClz stays null, so the
            // method returns null.
            CodeLogger.reportError(scene, module, event, e);
        }
        if (implClz != null) {
            if (!parentClz.isAssignableFrom(implClz)) {
                if (SaContext.isBeta()) {
                    throw new IllegalStateException("the clz path must subclass of parentClz");
                }
                return null;
            }
            try {
                return parentClz.cast(implClz.newInstance());
            } catch (Exception e) {
                // A constructor failure is reported the same way and the method falls through to
                // return null.
                CodeLogger.reportError(scene, module, event, e);
            }
        }
        return null;
    }

    @Nullable
    public static <T> T instantiate(final Class<? extends T> clz) {
        T result = null;
        try {
            // A null clz throws NullPointerException here, which the catch reports, so the method
            // returns null.
            result = clz.newInstance();
        } catch (Exception e) {
            CodeLogger.reportErrorWithDefaultTitle("util", "newInstance", "result", null, e);
        }
        return result;
    }
}
