/*
 * Base type for one named permission as the guard sees it: subclasses say which system permissions
 * back it, whether they are granted and whether a rationale is due. The base class turns a system
 * request result into a single granted flag and records the system permissions that were granted.
 * It also carries display fields (alias, shortName, extra) and an enabled flag, set through
 * chaining setters.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public abstract class AbstractPermission {

    @NonNull
    protected final String name;
    @NonNull
    private final String description;

    /**
     * Enabled unless a caller turns it off with setEnabled.
     */
    protected boolean enabled = true;
    protected String alias;
    protected String shortName;
    protected String extra;
    @NonNull
    protected final PermissionGuard guard;


    public AbstractPermission(@NonNull PermissionGuard guard, @NonNull String name, @NonNull String description) {
        this.guard = guard;
        this.name = name;
        this.description = description;
        // Alias and short name start out equal to the name until a setter replaces them.
        this.alias = name;
        this.shortName = name;
    }

    /**
     * if the permission has been granted
     *
     * @return true if granted
     */
    public abstract boolean isSysGranted();

    public abstract String[] getSystemPermissions();

    /**
     * if the system should show the permission rationale now
     *
     * @return true if the system should show the permission rationale now
     */
    public abstract boolean shouldShowRationale();

    /**
     * @param sysPermissions system permissions
     * @param results        permission request results
     * @param g              PermissionGuard
     * @return if permission is being granted
     */
    public boolean onPermissionResult(Context context, String[] sysPermissions, int[] results, PermissionGuard g) {
        // A null or empty result array, for example from a cancelled request, counts as not
        // granted.
        if (results == null || results.length == 0) {
            return false;
        }
        // Walks the results in order and stops at the first one that is not PERMISSION_GRANTED.
        // Each grant before that point is added to the guard's hasSysPermissions. For example,
        // with results [GRANTED, DENIED, GRANTED], only sysPermissions[0] is recorded and the
        // method returns false. sysPermissions must be at least as long as results.
        boolean isRequestSysPermSuccess = true;
        for (int i = 0; i < results.length; i++) {
            int requestResult = results[i];
            if (requestResult != PackageManager.PERMISSION_GRANTED) {
                isRequestSysPermSuccess = false;
                break;
            } else {
                g.hasSysPermissions.add(sysPermissions[i]);
            }
        }
        return isRequestSysPermSuccess;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    public String getShortName() {
        return shortName;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Returns the same field as getExtra.
     */
    public String getExtraValue() {
        return extra;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Returns this so that calls can be chained, and so do the other setters.
     */
    public AbstractPermission setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AbstractPermission setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public AbstractPermission setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    public AbstractPermission setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    @NonNull
    @Override
    public String toString() {
        return "AbstractPermission{" +
                "mName='" + name + '\'' +
                '}';
    }
}
