/*
 * Listens for app switches. Each entry to the foreground records a daily visit with the current
 * time on a new thread, and any Throwable there is swallowed. onActiveVisit is a separate static
 * entry point that updates the once-per-process active record on the caller's thread.
 */
package com.meituan.android.cipstoragemetrics;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.utils.Logger;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.Lifecycle.ApplicationSwitchMonitor;

class UserFrequencyRecorder implements ApplicationSwitchMonitor {
    private final Context appContext;

    public UserFrequencyRecorder(Context context) {
        // Keeps only the application context, so this long-lived monitor holds no reference to a
        // shorter-lived component such as an Activity.
        this.appContext = context.getApplicationContext();
    }

    static void onActiveVisit(Context context) {
        Logger.getInstance().logText("userActiveVisit");
        UserFrequency.recordActiveVisit(CIPStorageCenter.instance(context, "mtplatform_cipsMetrics"));
    }

    @Override public void onEnterForeground() {
        Thread thread = Jarvis.newThread("mtplatform_cipsMetrics", new Runnable() {
            @Override
            public void run() {
                try {
                    CIPStorageCenter storage = CIPStorageCenter.instance(appContext, "mtplatform_cipsMetrics");
                    long currentTimeMillis = System.currentTimeMillis();
                    UserFrequency.recordVisit(storage, currentTimeMillis);
                } catch (Throwable ignore) {
                }
            }
        });
        thread.start();
    }

    @Override
    public void onEnterBackground() {}
}
