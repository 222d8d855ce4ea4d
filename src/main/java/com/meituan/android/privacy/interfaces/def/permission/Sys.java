/*
 * Performs the system-level permission work for the default implementation. Grant checks go
 * through the process-wide granted-permission set in PermissionGuard, which hasPermissions adds to
 * and refresh prunes. Rationale queries go through a FakeActivity, so initFakeActivity must have
 * run on the main thread before shouldShowRationale can return true. The request methods are thin
 * wrappers that start a runtime request on an Activity or Fragment, and its result reaches that
 * component's onRequestPermissionsResult.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meituan.android.privacy.interfaces.PermissionGuard;

/**
 * 通用授权执行器
 */
public class Sys extends Instance {
    /**
     * True only on API 23 to 25, as computed in the static block.
     */
    public static final boolean needRuntimeRequest;

    /**
     * Written on the main thread by initFakeActivity, read from any caller of shouldShowRationale,
     * and cleared when a rationale query throws.
     */
    private volatile FakeActivity fakeActivity;

    @Keep
    public Sys(@NonNull Context context, @NonNull PermissionGuard guard) {
        super(context, guard);
    }

    /**
     * A null or empty argument throws IllegalArgumentException. For example, with ["A", "B"] where
     * A is granted and B denied, A is cached and the result is false; on the next call A skips the
     * system check.
     */
    public boolean hasPermissions(@NonNull final String... permissions) {
        if (null == permissions || permissions.length == 0) {
            throw new IllegalArgumentException("permissions cannot be empty");
        }

        // Runtime permissions start at API 23, so below it every permission reports granted and
        // nothing is cached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d("Sys", "hasPermissions: API version < M, returning true by default");
            return true;
        }

        for (String perm : permissions) {
            PermissionGuard permissionGuard = PermissionGuard.Instance.INSTANCE;
            // 检查本地缓冲区
            if (permissionGuard.hasSysPermissions.contains(perm))
                continue;

            // The loop stops at the first denied permission, and the ones before it stay cached.
            if (ContextCompat.checkSelfPermission(context, perm)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                // 缓存已授权的权限
                permissionGuard.hasSysPermissions.add(perm);
            }
        }
        return true;
    }

    /**
     * Drops from the granted cache each permission the system no longer grants (revoked in the
     * settings while the app was away).
     */
    public void refresh() {
        // Entries are removed only here in this class, so a permission revoked while cached stays
        // reported as granted until refresh runs.
        for (String perm : PermissionGuard.Instance.INSTANCE.hasSysPermissions) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                PermissionGuard.Instance.INSTANCE.hasSysPermissions.remove(perm);
            }
        }
    }

    /**
     * Below API 23 this is always false, because hasPermissions returns true there.
     */
    public boolean isPermissionDenied(@NonNull final String permission) {
        return !hasPermissions(permission);
    }

    public boolean hasPermission(@NonNull final String permission) {
        return hasPermissions(permission);
    }

    /**
     * Returns false until initFakeActivity has run. After a failure the activity is cleared, so
     * later calls return false until initFakeActivity builds a new one.
     */
    public boolean shouldShowRationale(String permission) {
        if (this.fakeActivity == null) {
            return false;
        }
        try {
            return ActivityCompat.shouldShowRequestPermissionRationale(this.fakeActivity, permission);
        } catch (Throwable e) {
            e.printStackTrace();
            this.fakeActivity = null;
        }
        return false;
    }

    @MainThread
    public void initFakeActivity() {
        // Builds the activity once; later calls keep the existing instance.
        if (this.fakeActivity == null) {
            Context baseContext = this.context;
            // Without an inherited context, the base becomes a FakeActivity around
            // g.getContext(null), which is then wrapped again.
            if (baseContext == null) {
                baseContext = new FakeActivity(g.getContext(null));
            }
            this.fakeActivity = new FakeActivity(baseContext);
        }
    }

    public void requestActivityPermissions(@NonNull Activity activity,
                                           @NonNull String[] permissions,
                                           @IntRange(from = 0) int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestFragmentPermissions(@NonNull android.app.Fragment fragment,
                                           @NonNull String[] permissions,
                                           @IntRange(from = 0) int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestSupportFragmentPermissions(@NonNull androidx.fragment.app.Fragment fragment,
                                                  @NonNull String[] permissions,
                                                  @IntRange(from = 0) int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    static {
        // For example, SDK 24 gives true, SDK 22 fails the lower bound and SDK 26 fails the upper
        // bound.
        needRuntimeRequest = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }
}
