/*
 * Location permission at a level where the coarse grant is enough once both the app's target SDK
 * and the device are at API 31 (S) or higher. Below that, it behaves like NormalPermission over
 * coarse and fine together.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.meituan.android.privacy.interfaces.PermissionGuard;

import java.util.Arrays;

public class LocationLowPermission extends NormalPermission {

    public LocationLowPermission(@NonNull PermissionGuard guard, @NonNull String name) {
        super(guard, name, "获取你的位置信息", Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * Static, so all instances share one answer, worked out on first use and never recomputed.
     */
    static Boolean targetSdkCache;

    @Override
    public boolean isSysGranted() {
        if (isTargetSdkAtLeast31()) {
            return guard.getSys().hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            return super.isSysGranted();
        }
    }

    @VisibleForTesting
    boolean isTargetSdkAtLeast31() {
        if (targetSdkCache == null) {
            Context context = guard.getContext(null);
            // Both the app's target SDK and the running device must be at S or higher.
            targetSdkCache = context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        }
        return targetSdkCache;
    }

    @Override
    public boolean onPermissionResult(Context context, String[] sysPermissions, int[] results, PermissionGuard g) {
        if (isTargetSdkAtLeast31()) {
            // Only the coarse entry decides the result. For example, [COARSE, FINE] with [GRANTED,
            // DENIED] gives true here, while the base path gives false. Unlike the base path, this
            // one records nothing in hasSysPermissions.
            for (int i = 0; i < sysPermissions.length; i++) {
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(sysPermissions[i])) {
                    return results[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            // A result without a coarse entry counts as not granted.
            return false;
        } else {
            return super.onPermissionResult(context, sysPermissions, results, g);
        }
    }
}
