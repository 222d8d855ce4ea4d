/*
 * One shared, thread-safe map from each request code to its CallerPackage; pages look a
 * verification up by its code and release it when it ends.
 */
package com.meituan.android.yoda.data;

import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The verifications in progress, by request code.
 */
public final class Global {
    private static final ConcurrentHashMap<String, CallerPackage> PACKAGES = new ConcurrentHashMap<>();

    private Global() {
    }

    /**
     * Neither argument may be null, since ConcurrentHashMap throws on null keys and values;
     * putting the same code again replaces its package.
     */
    public static void putCallerPackage(String requestCode, CallerPackage callerPackage) {
        PACKAGES.put(requestCode, callerPackage);
    }

    @Nullable
    public static CallerPackage get(String requestCode) {
        return requestCode == null ? null : PACKAGES.get(requestCode);
    }

    /** The verification of requestCode has ended. */
    public static void release(String requestCode) {
        if (requestCode != null) {
            PACKAGES.remove(requestCode);
        }
    }

    public static void reset() {
        PACKAGES.clear();
    }
}
