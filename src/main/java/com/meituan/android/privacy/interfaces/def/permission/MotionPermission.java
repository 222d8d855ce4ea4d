/*
 * Permission backed by ACTIVITY_RECOGNITION, which is a runtime permission only from Android Q
 * (API 29) on.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public class MotionPermission extends AbstractPermission {

    @Override
    public boolean isSysGranted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Q there is no runtime permission to ask for, so it counts as granted.
            return true;
        }
        return guard.getSys().hasPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
    }

    @Override
    public boolean shouldShowRationale() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Q there is never a rationale to show.
            return false;
        }
        return guard.getSys().shouldShowRationale(Manifest.permission.ACTIVITY_RECOGNITION);
    }

    public MotionPermission(@NonNull PermissionGuard guard, @NonNull String name, @NonNull String description) {
        super(guard, name, description);
    }

    @Override
    public String[] getSystemPermissions() {
        return new String[]{Manifest.permission.ACTIVITY_RECOGNITION};
    }

}
