/*
 * Records which activity brought the app to the foreground, and clears that record once the app
 * goes to the background. Starts and stops are counted, and the result is written into the shared
 * fields of DDLoaderContext. The instance must be registered with the Application as lifecycle
 * callbacks.
 */
package com.meituan.met.mercury.load.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * 获取当前Activity的生命周期监听
 */
public class DDDActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    
    /**
     * Number of activities started but not yet stopped; zero means no activity is visible.
     */
    private int startedCount = 0;
    
    private void updateCurrentActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        
        // Any exception from reading the name or the intent is dropped, so the previously stored
        // values stay.
        try {
            DDLoaderContext.currentActivityName = activity.getClass().getName();
            DDLoaderContext.currentIntentData = getIntentData(activity);
        } catch (Exception e) {
            //ignore
        }
    }
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    
    }
    
    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the activity that moves the count from 0 to 1 is recorded. For example, A starts
        // (count 1, recorded), then B starts (count 2, ignored), then A stops (count 1, A is still
        // stored).
        if (startedCount == 1) {
            updateCurrentActivity(activity);
        }
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
    
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
    
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // The last started activity has stopped, so the context is marked "background" with empty
        // intent data.
        if (startedCount == 0) {
            DDLoaderContext.currentActivityName = "background";
            DDLoaderContext.currentIntentData = "";
        }
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {
    
    }
    
    private String getIntentData(Activity activity) {
        if (activity == null) {
            return "";
        }
        Intent intent = activity.getIntent();
        // getDataString returns null when the intent carries no data URI; this is turned into an
        // empty string.
        String data = intent.getDataString();
        
        return data != null ? data : "";
    }
}
