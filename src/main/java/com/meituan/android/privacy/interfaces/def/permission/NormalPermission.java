/*
 * Permission backed by a fixed list of system permissions. The guard's system helper answers the
 * granted check for the whole array, while a rationale is due as soon as any single entry needs
 * one.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

import java.util.List;

public class NormalPermission extends AbstractPermission {
    @NonNull
    private final List<String> systemPermissions;

    public NormalPermission(@NonNull PermissionGuard guard, @NonNull String name, @NonNull String description, @NonNull List<String> systemPermissions) {
        super(guard, name, description);
        this.systemPermissions = systemPermissions;
    }

    @Override
    public boolean isSysGranted() {
        return guard.getSys().hasPermissions(getSystemPermissions());
    }

    @Override
    public boolean shouldShowRationale() {
        // Stops at the first permission that needs a rationale.
        for (String permission : systemPermissions) {
            if (guard.getSys().shouldShowRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String[] getSystemPermissions() {
        // Builds a new array on each call, so a caller that changes it does not touch the list.
        return systemPermissions.toArray(new String[0]);
    }
}
