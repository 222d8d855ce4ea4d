/*
 * Tracks activity lifecycle for two jobs: remembering the currently resumed activity, and running
 * route callbacks keyed by an operation id. A caller registers a TargetExecutable under an id on
 * the main thread. When an activity is created whose intent carries that id as the
 * ROUTER_OPE_ID_KEY string extra, the executable is removed from the map and given onResult(1).
 * The single instance comes from a holder class.
 */
package com.sankuai.saas.framework.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.route.execute.TargetExecutable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;

/**
 * 监听activity生命周期的工具类
 */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
  /**
   * Intent extra whose string value selects which registered executable runs when the activity is
   * created.
   */
  public static final String ROUTER_OPE_ID_KEY = "__routerOpeId";
  /** 按operationId持有待执行Executable的map */
  private final Map<String, TargetExecutable> executables;
  /**
   * 根据operationId分发执行的Executable
   */
  private void dispatchRouteExecutable(final Activity activity) {
    // A missing or empty extra is filtered out. The map removal makes each executable fire at most
    // once, and an id with nothing registered maps to null, which runExecutable skips. Errors are
    // swallowed by the empty error action. Subscribing on the main thread keeps map access on the
    // thread that registerExecutable enforces.
    Observable.fromCallable(
            new Callable<String>() {
              @Override
              public String call() throws Exception {
                return getRouteOpeId(activity);
              }
            })
        .filter(
            new Func1<String, Boolean>() {
              @Override
              public Boolean call(String s) {
                return hasText(s);
              }
            })
        .map(
            new Func1<String, TargetExecutable>() {
              @Override
              public TargetExecutable call(String s) {
                return executables.remove(s);
              }
            })
        .doOnNext(
            new Action1<TargetExecutable>() {
              @Override
              public void call(TargetExecutable targetExecutable) {
                runExecutable(targetExecutable);
              }
            })
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(Actions.empty(), Actions.empty());
  }
  /**
   * Clears regardless of which activity triggered the callback.
   */
  private void clearResumedActivity() {
    if (resumedActivity != null) {
      resumedActivity.clear();
    }

    resumedActivity = null;
  }
  /**
   * Registering the same id again replaces the earlier executable, which then never runs.
   */
  @MainThread
  public void registerExecutable(@NonNull final String opeId, @NonNull TargetExecutable executable) {
    Preconditions.checkMainThread();
    Preconditions.requireNonEmpty(opeId);
    Preconditions.requireNonNull(executable);

    executables.put(opeId, executable);
  }

  /** 当前处于resumed状态的activity */
  @Nullable private WeakReference<Activity> resumedActivity;

  private ActivityLifecycle() {
    executables = new HashMap<>();
  }

  private void handleActivityIntent(Activity activity) {
    dispatchRouteExecutable(activity);
  }

  public static ActivityLifecycle getInstance() {
    return InnerHolder.INSTANCE;
  }
  private static class InnerHolder {
    /**
     * Built when InnerHolder is first loaded, which the JVM does once and thread-safely on the
     * first getInstance call.
     */
    private static final ActivityLifecycle INSTANCE = new ActivityLifecycle();
  }
  private static String getRouteOpeId(Activity activity) throws Exception {
    return IntentUtils.getStringExtraOrDefault(
        activity.getIntent(), ROUTER_OPE_ID_KEY, null);
  }

  private static Boolean hasText(String target) {
    return !TextUtils.isEmpty(target);
  }
  private static void runExecutable(TargetExecutable executable) {
    if (executable != null) {
      executable.onResult(1);
    }
  }
  @Nullable
  public Activity getResumedActivity() {
    // Null before any resume, after a pause, or once the activity has been garbage-collected.
    return null == resumedActivity ? null : resumedActivity.get();
  }
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    handleActivityIntent(activity);
  }

  @Override
  public void onActivityStarted(Activity activity) {}

  @Override
  public void onActivityResumed(Activity activity) {
    clearResumedActivity();
    resumedActivity = new WeakReference<>(activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    clearResumedActivity();
  }

  @Override
  public void onActivityStopped(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public void onActivityDestroyed(Activity activity) {}
}
