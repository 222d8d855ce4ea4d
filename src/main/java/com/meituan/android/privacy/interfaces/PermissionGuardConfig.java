package com.meituan.android.privacy.interfaces;

import android.app.Application;

import androidx.annotation.Nullable;

/**
 * The permission guard the privacy engine installs at start-up; Privacy.createPermissionGuard
 * hands it out once set.
 */
public final class PermissionGuardConfig {
    private static volatile IPermissionGuard guard;

    private PermissionGuardConfig() {
    }

    public static void init(Application application, IPermissionGuardFactory factory) {
        PermissionGuard.Instance.INSTANCE.getContext(application);
        guard = factory.create();
    }

    @Nullable
    static IPermissionGuard getPermissionGuard() {
        return guard;
    }
}
