/*
 * Counts started activities to detect when the app moves between foreground and background. Each
 * start increments the count and each stop decrements it. Reaching one started activity switches
 * NVGlobal out of background mode, and dropping to zero switches it in. Both switches happen only
 * when lifecycleBackgroundEnabled is set in NVGlobalConfig.
 */
package com.dianping.nvnetwork;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NVLifeCycleMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "NVLifeCycleMonitor";

    private int activityCount;
    private boolean firstLaunch = true;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // A count of zero or below is reset to 1, so an earlier unbalanced stop cannot hide the
        // foreground transition.
        if (activityCount < 1) {
            activityCount = 1;
        } else {
            activityCount += 1;
        }
        if (activityCount == 1 && NVGlobalConfig.getInstance().lifecycleBackgroundEnabled) {
            NVGlobal.setBackgroundModeInner(false);
            Log.d(TAG, "应用进入前台");
        }
        firstLaunch = false;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // A stop with no counted starts leaves the count at 0 rather than going negative, and
        // still reports the background transition.
        if (activityCount < 1) {
            activityCount = 0;
        } else {
            activityCount -= 1;
        }
        if (activityCount == 0 && NVGlobalConfig.getInstance().lifecycleBackgroundEnabled) {
            NVGlobal.setBackgroundModeInner(true);
            Log.d(TAG, "应用进入后台");
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
