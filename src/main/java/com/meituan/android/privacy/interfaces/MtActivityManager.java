package com.meituan.android.privacy.interfaces;

import android.app.ActivityManager;
import java.util.List;

/**
 * The activity manager's process, service and task lists, as the privacy SDK hands them out.
 */
public interface MtActivityManager {
    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses();

    List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum);

    List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum);
}
