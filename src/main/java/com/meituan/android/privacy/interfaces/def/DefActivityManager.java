/*
 * Implements MtActivityManager by passing each query straight to the system ActivityManager, which
 * is fetched once from the application context at construction.
 */
package com.meituan.android.privacy.interfaces.def;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.privacy.interfaces.MtActivityManager;

import java.util.List;

public class DefActivityManager implements MtActivityManager {

    @NonNull
    private final ActivityManager activityManager;

    public DefActivityManager(@NonNull Context applicationContext, @Nullable String bid) {
        // The cast relies on getSystemService returning an ActivityManager for ACTIVITY_SERVICE,
        // which the platform does.
        this.activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        return activityManager.getRunningAppProcesses();
    }

    @Override
    public List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        // maxNum caps how many entries the system returns. On recent Android versions these calls
        // return only the caller's own entries.
        return activityManager.getRunningServices(maxNum);
    }

    @Override
    public List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        return activityManager.getRunningTasks(maxNum);
    }
}
