// Stand-in for the metrics SDK's app state bus: counts the started activities of the application it is attached to and tells its listeners when the app comes to the foreground, goes to the background or an activity stops.
package com.meituan.android.common.metricx.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppBus implements Application.ActivityLifecycleCallbacks {

    public static final String STATE_FOREGROUND = "foreground";
    public static final String STATE_BACKGROUND = "background";

    public interface OnForegroundListener {
        void onForeground();
    }

    public interface OnBackgroundListener {
        void onBackground();
    }

    /** Called on the main thread. */
    public interface OnForegroundUIListener {
        void onForeground();
    }

    /** Called on the main thread. */
    public interface OnBackgroundUIListener {
        void onBackground();
    }

    public interface OnStopListener {
        void onStop(Activity activity);
    }

    private static final AppBus INSTANCE = new AppBus();

    private final List<OnForegroundListener> foregroundListeners = new CopyOnWriteArrayList<>();
    private final List<OnBackgroundListener> backgroundListeners = new CopyOnWriteArrayList<>();
    private final List<OnForegroundUIListener> foregroundUIListeners = new CopyOnWriteArrayList<>();
    private final List<OnBackgroundUIListener> backgroundUIListeners = new CopyOnWriteArrayList<>();
    private final List<OnStopListener> stopListeners = new CopyOnWriteArrayList<>();
    private final List<Application.ActivityLifecycleCallbacks> lifecycleCallbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Application application;
    private int startedCount;
    private volatile boolean foreground;

    private AppBus() {
    }

    public static AppBus getInstance() {
        return INSTANCE;
    }

    /** Attaches the bus to the application once; later calls do nothing. */
    public synchronized void init(Context context) {
        if (application != null || context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app instanceof Application) {
            application = (Application) app;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean isForeground() {
        return foreground;
    }

    public String getAppState() {
        return foreground ? STATE_FOREGROUND : STATE_BACKGROUND;
    }

    /** With notifyNow, a listener added while the app is in the foreground is told at once. */
    public void registerForegroundListener(OnForegroundListener listener, boolean notifyNow) {
        if (listener != null && !foregroundListeners.contains(listener)) {
            foregroundListeners.add(listener);
            if (notifyNow && foreground) {
                listener.onForeground();
            }
        }
    }

    public void registerForegroundListener(OnForegroundListener listener) {
        registerForegroundListener(listener, false);
    }

    public void unregisterForegroundListener(OnForegroundListener listener, boolean unused) {
        foregroundListeners.remove(listener);
    }

    public void unregisterForegroundListener(OnForegroundListener listener) {
        foregroundListeners.remove(listener);
    }

    /** With notifyNow, a listener added while the app is in the background is told at once. */
    public void registerBackgroundListener(OnBackgroundListener listener, boolean notifyNow) {
        if (listener != null && !backgroundListeners.contains(listener)) {
            backgroundListeners.add(listener);
            if (notifyNow && !foreground) {
                listener.onBackground();
            }
        }
    }

    public void registerBackgroundListener(OnBackgroundListener listener) {
        registerBackgroundListener(listener, false);
    }

    public void unregisterBackgroundListener(OnBackgroundListener listener, boolean unused) {
        backgroundListeners.remove(listener);
    }

    public void unregisterBackgroundListener(OnBackgroundListener listener) {
        backgroundListeners.remove(listener);
    }

    public void registerForegroundUIListener(final OnForegroundUIListener listener, boolean notifyNow) {
        if (listener != null && !foregroundUIListeners.contains(listener)) {
            foregroundUIListeners.add(listener);
            if (notifyNow && foreground) {
                mainHandler.post(listener::onForeground);
            }
        }
    }

    public void registerBackgroundUIListener(final OnBackgroundUIListener listener, boolean notifyNow) {
        if (listener != null && !backgroundUIListeners.contains(listener)) {
            backgroundUIListeners.add(listener);
            if (notifyNow && !foreground) {
                mainHandler.post(listener::onBackground);
            }
        }
    }

    public void registerForegroundListener(OnForegroundUIListener listener) {
        registerForegroundUIListener(listener, false);
    }

    public void registerBackgroundListener(OnBackgroundUIListener listener) {
        registerBackgroundUIListener(listener, false);
    }

    public void addOnBackgroundUIListener(OnBackgroundUIListener listener, boolean notifyNow) {
        registerBackgroundUIListener(listener, notifyNow);
    }

    public void registerStopListener(OnStopListener listener) {
        if (listener != null && !stopListeners.contains(listener)) {
            stopListeners.add(listener);
        }
    }

    /** The callbacks get every activity event of the attached application after this bus has counted it. */
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        if (callbacks != null && !lifecycleCallbacks.contains(callbacks)) {
            lifecycleCallbacks.add(callbacks);
        }
    }

    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        lifecycleCallbacks.remove(callbacks);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (Application.ActivityLifecycleCallbacks c : lifecycleCallbacks) {
            c.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean becameForeground;
        synchronized (this) {
            startedCount++;
            becameForeground = !foreground;
            foreground = true;
        }
        if (becameForeground) {
            for (OnForegroundListener l : foregroundListeners) {
                l.onForeground();
            }
            for (OnForegroundUIListener l : foregroundUIListeners) {
                l.onForeground();
            }
        }
        for (Application.ActivityLifecycleCallbacks c : lifecycleCallbacks) {
            c.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : lifecycleCallbacks) {
            c.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : lifecycleCallbacks) {
            c.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : lifecycleCallbacks) {
            c.onActivityStopped(activity);
        }
        for (OnStopListener l : stopListeners) {
            l.onStop(activity);
        }
        boolean becameBackground;
        synchronized (this) {
            startedCount = Math.max(0, startedCount - 1);
            becameBackground = foreground && startedCount == 0;
            if (becameBackground) {
                foreground = false;
            }
        }
        if (becameBackground) {
            for (OnBackgroundListener l : backgroundListeners) {
                l.onBackground();
            }
            for (OnBackgroundUIListener l : backgroundUIListeners) {
                l.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks c : lifecycleCallbacks) {
            c.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : lifecycleCallbacks) {
            c.onActivityDestroyed(activity);
        }
    }
}
