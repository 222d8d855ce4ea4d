/*
 * Wraps the Context's PackageManager behind MtPackageManager and forwards launch-intent and
 * intent-resolution queries. The installed-applications and installed-packages listings return an
 * empty list without consulting the manager. When the Context was null the manager stays null, and
 * each forwarding method returns null or an empty list instead.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.privacy.interfaces.MtPackageManager;

import java.util.Collections;
import java.util.List;

public class DefPackageManager implements MtPackageManager {
    private PackageManager packageManager;

    public DefPackageManager(Context context, String bid) {
        if (context != null) {
            packageManager = context.getPackageManager();
        }
    }

    /**
     * Always returns an immutable empty list, whatever the flags. Callers get no
     * installed-application data here, and adding to the list throws
     * UnsupportedOperationException.
     */
    @Override
    @NonNull
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        return Collections.emptyList();
    }

    @Override
    @NonNull
    public List<PackageInfo> getInstalledPackages(int flags) {
        return Collections.emptyList();
    }

    @Override
    @Nullable
    public Intent getLaunchIntentForPackage(@NonNull String packageName) {
        if (packageManager == null) return null;
        return packageManager.getLaunchIntentForPackage(packageName);
    }

    @Override
    @NonNull
    public List<ResolveInfo> queryIntentActivities(@NonNull Intent intent, int queryFlags) {
        // Returns an empty list, not null, when the manager is missing, which matches the NonNull
        // contract.
        if (packageManager == null) return Collections.emptyList();
        return packageManager.queryIntentActivities(intent, queryFlags);
    }

    @Override
    @NonNull
    public List<ResolveInfo> queryIntentActivityOptions(@Nullable ComponentName caller, @Nullable Intent[] specifics, @NonNull Intent intent, int flags) {
        if (packageManager == null) return Collections.emptyList();
        return packageManager.queryIntentActivityOptions(caller, specifics, intent, flags);
    }
}
