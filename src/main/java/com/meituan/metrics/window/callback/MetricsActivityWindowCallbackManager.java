/*
 * Lets several listeners observe every touch event an Activity's window dispatches, by wrapping
 * that window's existing Window.Callback once per Activity. The first addTouchCallback for an
 * Activity installs a WindowTouchCallback that reports back to this manager; later calls only add
 * listeners to that Activity's set. The wrapper calls onDispatchBeforeTouchEvent before the
 * original dispatch and onActivityTouchEvent after it, and the manager passes each call on to that
 * Activity's listeners.
 */
package com.meituan.metrics.window.callback;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public final class MetricsActivityWindowCallbackManager implements WindowDispatchBeforeCallbackInterface {

    private static volatile MetricsActivityWindowCallbackManager instance;

    public static MetricsActivityWindowCallbackManager getInstance() {
        if (instance == null) {
            synchronized (MetricsActivityWindowCallbackManager.class) {
                if (instance == null) {
                    instance = new MetricsActivityWindowCallbackManager();
                }
            }
        }
        return instance;
    }

    private MetricsActivityWindowCallbackManager() {
        map = new WeakHashMap<>();
    }

    /**
     * Weak keys let an entry vanish once its Activity is collected. A key is present only after
     * its window was wrapped, which keeps the same window from being wrapped twice. The map has no
     * locking, so registration is expected on the UI thread.
     */
    private final WeakHashMap<Activity, Set<ActivityWindowTouchCallbackInterface>> map;

    /**
     * Returns false without wrapping when the Activity, its Window or the current callback is
     * null. Otherwise the wrapper keeps the old callback and forwards everything to it.
     */
    private boolean hookWindowCallback(Activity activity) {
        if (activity == null) {
            return false;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        Window.Callback old = window.getCallback();
        if (old != null) {
            Window.Callback wrapper = new WindowTouchCallback(activity, old, this);
            window.setCallback(wrapper);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityTouchEvent(@Nullable Activity activity, MotionEvent ev) {
        if (activity != null) {
            Set<ActivityWindowTouchCallbackInterface> callbacks = map.get(activity);
            if (callbacks != null && callbacks.size() > 0) {
                for (ActivityWindowTouchCallbackInterface callback : callbacks) {
                    if (callback != null) {
                        callback.onActivityTouchEvent(activity, ev);
                    }
                }
            }
        }
    }

    /**
     * Only listeners that also implement the before-dispatch interface get this call; plain
     * listeners see the event only after dispatch.
     */
    @Override
    public void onDispatchBeforeTouchEvent(@Nullable Activity activity, MotionEvent ev) {
        if (activity != null) {
            Set<ActivityWindowTouchCallbackInterface> callbacks = map.get(activity);
            if (callbacks != null && callbacks.size() > 0) {
                for (ActivityWindowTouchCallbackInterface callback : callbacks) {
                    if (callback != null && callback instanceof WindowDispatchBeforeCallbackInterface) {
                        ((WindowDispatchBeforeCallbackInterface) callback).onDispatchBeforeTouchEvent(activity, ev);
                    }
                }
            }
        }
    }

    @UiThread
    public void addTouchCallback(Activity activity, ActivityWindowTouchCallbackInterface callback) {
        if (activity == null || callback == null) {
            return;
        }

        Set<ActivityWindowTouchCallbackInterface> callbackSet = map.get(activity);
        if (callbackSet != null) {
            callbackSet.add(callback);
        } else {
            // If wrapping fails, no entry is stored and the listener is dropped, so a later add
            // for the same Activity tries to wrap again. Repeated adds of the same listener
            // collapse into one in the HashSet.
            if (hookWindowCallback(activity)) {
                Set<ActivityWindowTouchCallbackInterface> newSet = new HashSet<>();
                newSet.add(callback);
                this.map.put(activity, newSet);
            }
        }
    }

}
