/*
 * Hooks activity creation and resume for safe mode. While the defender reports safe mode, the next
 * activity requested is swapped for SafeModeActivity. The redirectingToSafeMode flag then lets the
 * following creation, such as the restart, through unchanged. The first resume of an activity that
 * was not a redirect clears safe mode and marks cleanup done, once per instance.
 */
package com.meituan.metrics;

import android.app.Activity;
import android.content.Intent;

import com.sankuai.meituan.arbiter.hook.MTInstrumentation;

public class SafeModeInstrumentation extends MTInstrumentation {
    private boolean resumeReported;
    private boolean redirectingToSafeMode;

    private void log(String info) {
        if (LaunchDefender.getInstance().isDebug()) {
            System.out.println("LD Instr:\t\t" + info);
        }
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        // Runs once per instance, and never for the resume of the redirected safe mode screen.
        if (!redirectingToSafeMode && !resumeReported) {
            LaunchDefender.getInstance().setInSafeMode(false);
            Task.runSafely(new Runnable() {
                @Override
                public void run() {
                    LaunchDefender.getInstance().getEnv().stageInstance().markCleanDone();
                }
            });
            resumeReported = true;
        }

        super.callActivityOnResume(activity);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        log("newActivity: " + className);
        // In safe mode, the launched activity is replaced by the safe mode screen once
        if (LaunchDefender.getInstance().isInSafeMode() && !redirectingToSafeMode) {
            if (intent != null) {
                intent.setExtrasClassLoader(cl);
            }
            // The flag is set before delegating. The next newActivity call then builds the
            // requested class even though safe mode is still on, and clears the flag.
            redirectingToSafeMode = true;
            return getNext().newActivity(cl, "com.meituan.metrics.SafeModeActivity", intent);
        } else {
            redirectingToSafeMode = false;
            return getNext().newActivity(cl, className, intent);
        }
    }
}
