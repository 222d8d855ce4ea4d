/*
 * Permission with no system permission behind it: it always counts as granted, never shows a
 * rationale and returns null for its system permissions. Callers of getSystemPermissions must
 * handle that null.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public class NonSystemPermission extends AbstractPermission {

    public NonSystemPermission(@NonNull PermissionGuard guard, @NonNull String name, @NonNull String description) {
        super(guard, name, description);
    }

    @Override
    public boolean isSysGranted() {
        return true;
    }

    @Override
    public String[] getSystemPermissions() {
        return null;
    }

    @Override
    public boolean shouldShowRationale() {
        return false;
    }
}
