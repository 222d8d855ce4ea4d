/*
 * Declares the package-manager queries that reveal other apps: listing applications or packages,
 * getting a launch intent, and resolving activities for intents.
 */
package com.meituan.android.privacy.interfaces;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.List;

/**
 * The package manager's app lists and intent queries, as the privacy SDK hands them out.
 */
public interface MtPackageManager {
    /**
     * flags takes PackageManager flag bits, as the platform method of the same name does.
     */
    List<ApplicationInfo> getInstalledApplications(int flags);

    List<PackageInfo> getInstalledPackages(int flags);

    Intent getLaunchIntentForPackage(@NonNull String packageName);

    List<ResolveInfo> queryIntentActivities(@NonNull Intent intent, int queryFlags);

    List<ResolveInfo> queryIntentActivityOptions(@Nullable ComponentName caller, @Nullable Intent[] specifics, @NonNull Intent intent, int flags);
}
