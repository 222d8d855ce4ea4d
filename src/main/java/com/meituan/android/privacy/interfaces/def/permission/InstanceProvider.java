/*
 * Lazily creates and caches one instance of a given Instance subclass. It finds the subclass's
 * public (Context, PermissionGuard) constructor by reflection.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public class InstanceProvider<T extends Instance> {
    @NonNull
    private final Class<? extends T> instanceClass;
    /**
     * Volatile so the double-checked read outside the lock sees a fully built object.
     */
    private volatile T instance;

    public InstanceProvider(@NonNull Class<? extends T> instanceClass) {
        this.instanceClass = instanceClass;
    }

    public T getInstance(@NonNull Context context, @NonNull PermissionGuard g) {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    try {
                        // The arguments of the first successful call build the instance, and
                        // arguments passed on later calls are ignored.
                        instance = instanceClass.getConstructor(Context.class, PermissionGuard.class).newInstance(context, g);
                    } catch (Throwable t) {
                        // Any failure, such as a missing public constructor, is wrapped in
                        // IllegalStateException. Nothing is cached on failure, so the next call
                        // tries again.
                        throw new IllegalStateException(t);
                    }
                }
            }
        }
        return instance;
    }

}
