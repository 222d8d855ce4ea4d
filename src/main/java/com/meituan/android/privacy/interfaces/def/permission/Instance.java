/*
 * Base class for objects tied to a context and a PermissionGuard. Subclasses must keep a public
 * constructor taking exactly those two, because InstanceProvider creates them by reflection.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public class Instance {
    protected final Context context;
    protected final PermissionGuard g;

    public Instance(@NonNull Context context, @NonNull PermissionGuard g) {
        this.g = g;
        this.context = context;
    }

}
