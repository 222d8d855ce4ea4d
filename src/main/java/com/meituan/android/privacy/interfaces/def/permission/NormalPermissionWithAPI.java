/*
 * NormalPermission that counts only when both the device API level and the app's target SDK reach
 * minApi. Otherwise it reports not granted and no rationale.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

import java.util.List;

public class NormalPermissionWithAPI extends NormalPermission {
    /**
     * Zero by default, so with no setMinApi call both checks pass and it acts as a plain
     * NormalPermission.
     */
    private int minApi = 0;

    /**
     * Static and shared by all instances. Zero means not loaded yet.
     */
    private static int targetSdkVersion;

    private void loadTargetSdk() {
        // When no context or application info is available, the value stays 0 and the next call
        // tries again. Meanwhile the target check passes only when minApi is 0.
        if (targetSdkVersion == 0) {
            Context context = guard.getContext(null);
            if (context != null) {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if (applicationInfo != null) {
                    targetSdkVersion = applicationInfo.targetSdkVersion;
                }
            }
        }
    }

    public boolean isApiAvailable() {
        loadTargetSdk();
        // Example: with minApi 33, a device on 34 and a target of 31, this returns false, so
        // isSysGranted reports false.
        return Build.VERSION.SDK_INT >= minApi
                && targetSdkVersion >= minApi;
    }

    @Override
    public boolean isSysGranted() {
        if (isApiAvailable()) {
            return super.isSysGranted();
        }
        return false;
    }

    @Override
    public boolean shouldShowRationale() {
        if (isApiAvailable()) {
            return super.shouldShowRationale();
        }
        return false;
    }

    public NormalPermissionWithAPI(@NonNull PermissionGuard g, @NonNull String name, @NonNull String description, @NonNull List<String> systemPermissions) {
        super(g, name, description, systemPermissions);
    }

    public NormalPermissionWithAPI setMinApi(int api) {
        this.minApi = api;
        return this;
    }

}
