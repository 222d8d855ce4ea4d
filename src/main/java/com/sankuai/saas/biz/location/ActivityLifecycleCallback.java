package com.sankuai.saas.biz.location;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sankuai.saas.biz.location.log.LocationLogManager;

/**
 * Counts the started activities; when the last one stops the app has gone to the background, and
 * the stored location logs are uploaded then.
 */
public class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    private int startedCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            LocationLogManager.getInstance().reportPendingLogs();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
