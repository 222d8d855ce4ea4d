/*
 * Follows activity lifecycle events so the guard always knows the top activity and the
 * per-activity request queues stay in step. register hooks the listener into the Application once.
 * Resume marks an activity as top and cancels its pending requests, pause removes it as top,
 * create sets up the fake activity and destroy removes the activity's requests.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public class DefActLcListener implements Application.ActivityLifecycleCallbacks {

    private static DefActLcListener instance;
    /**
     * Becomes true only after the callbacks are registered, so a call whose application context is
     * not an Application leaves it false and a later call tries again.
     */
    private boolean registered = false;

    private DefActLcListener() {
    }

    public static DefActLcListener getInstance() {
        if (instance == null) {
            synchronized (DefActLcListener.class) {
                if (instance == null) {
                    instance = new DefActLcListener();
                }
            }
        }
        return instance;
    }

    public synchronized void register(@NonNull Context context) {
        if (!registered && context.getApplicationContext() != null) {
            PermissionGuard g = PermissionGuard.Instance.INSTANCE;
            // The guard receives the context before any activity is recorded.
            g.getContext(context);
            if (context instanceof Activity) {
                // An Activity passed in is recorded as top at once, because its own resume may
                // already have happened before the callbacks were registered.
                g.putTaskTopActivity((Activity) context);
            }
            if (context.getApplicationContext() instanceof Application) {
                ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
                registered = true;
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // The resumed activity becomes the top one that ActivityScopeRequests.tryStartNext checks
        // for.
        PermissionGuard.Instance.INSTANCE.putTaskTopActivity(activity);
        ShellPermission.getInstance().cancelActivityRequests(activity);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        PermissionGuard.Instance.INSTANCE.getSys().initFakeActivity();
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        ShellPermission.getInstance().removeActivityRequests(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Pausing removes the activity as top, so queued requests for it do not start until it
        // resumes.
        PermissionGuard.Instance.INSTANCE.removeTaskTopActivity(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
