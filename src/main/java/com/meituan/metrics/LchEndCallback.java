/*
 * Marks the launch as ended by calling the stage's markCleanDone through Task.runDelayed. The
 * first activity creation schedules this after how_long_end_millis; on a first start it uses the
 * default config's value, and 5000 ms if reading fails. An activity stop, or running this object
 * as a Runnable, schedules it with no delay. The static flags are shared by all instances:
 * scheduled stops later activities from re-arming the timer, and ended turns later triggers and
 * queued tasks into no-ops.
 */
package com.meituan.metrics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LchEndCallback implements Application.ActivityLifecycleCallbacks, Runnable {
    final Env env;
    /**
     * Set only inside the delayed task, so several tasks may be queued before one runs; each task
     * checks it again before doing the work.
     */
    private static volatile boolean ended;
    private static volatile boolean scheduled;

    public LchEndCallback() {
        // Captured at construction, so the callback should be created after LaunchDefender.init
        // has stored the env; if it is null, the read in onActivityCreated fails into the catch
        // and the delay stays at 5000.
        this.env = LaunchDefender.getInstance().getEnv();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (scheduled) {
            return;
        }
        long how = 5000L;
        try {
            how = this.env.stageInstance().getPreferences().getLong("how_long_end_millis", 5000L);
            if (LaunchDefender.getInstance().isFirstStart()) {
                how = this.env.defaultConfig().howLongEndMillis();
            }
        } catch (Throwable e) {
        }
        scheduleEnd(how, "OnCreate");
        // Set after scheduling, so only the first created activity arms the delayed end.
        scheduled = true;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (!ended) {
            scheduleEnd(0, "Stopped");
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    public void run() {
        if (!ended) {
            scheduleEnd(0, "Run");
        }
    }

    private void logEnd(String reason) {
        System.out.println("LD LchEnd:\t\t" + reason);
    }

    private void scheduleEnd(long delay, final String reason) {
        Task.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ended) {
                    LaunchDefender.getInstance().getEnv().stageInstance().markCleanDone();
                    logEnd(reason);
                    ended = true;
                }
            }
        }, delay);
    }
}
