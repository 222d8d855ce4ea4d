/*
 * Forwards Activity lifecycle events from a single registered callback to the PermissionGuard
 * singleton and to PrivacyPolicyPermission. Every Activity creation refreshes system state, and
 * the first one also passes its context. A resume records the Activity as task top and notifies
 * the permission wrapper, a pause removes that record, and a destroy notifies the wrapper. Start,
 * stop and save-state events are ignored.
 */
package com.meituan.android.privacy.impl.permission;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meituan.android.privacy.interfaces.PermissionGuard;

public class PrivacyPolicyActivityLifecycleListener {

  public static final String TAG = "PGActivityLifecycleListener";

  private static volatile PrivacyPolicyActivityLifecycleListener instance = null;

  private final LifecycleCallback callback;

  private PrivacyPolicyActivityLifecycleListener() {
    callback = new LifecycleCallback();
  }

  public static PrivacyPolicyActivityLifecycleListener getInstance() {
    // Double-checked locking, where the volatile field makes the fully constructed listener
    // visible to other threads.
    if (instance == null) {
      synchronized (PrivacyPolicyActivityLifecycleListener.class) {
        if (instance == null) {
          instance = new PrivacyPolicyActivityLifecycleListener();
        }
      }
    }
    return instance;
  }

  public void register(Application app) {
    // With a null application the call returns without registering anything.
    if (app != null) {
      app.registerActivityLifecycleCallbacks(callback);
    }
  }

  private static class LifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Cleared on the first creation and never reset, so only the first Activity created in the
     * process passes its context.
     */
    private boolean firstActivity = true;

    LifecycleCallback() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      if (firstActivity) {
        firstActivity = false;
        // 首个 Activity 创建时获取上下文
        PermissionGuard.Instance.INSTANCE.getContext(activity);
      }
      // Runs on every Activity creation, including the first.
      PermissionGuard.Instance.INSTANCE.getSys().refresh();
    }

    @Override
    public void onActivityResumed(Activity activity) {
      // Paired with onActivityPaused, so an Activity counts as task top only between its resume
      // and its pause.
      PermissionGuard.Instance.INSTANCE.putTaskTopActivity(activity);
      PrivacyPolicyPermission.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      PrivacyPolicyPermission.getInstance().onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
      PermissionGuard.Instance.INSTANCE.removeTaskTopActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
  }
}
