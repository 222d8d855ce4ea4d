// Stand-in for the React Native bridge: Android context of a React instance, with its catalyst
// instance, current activity and lifecycle listeners.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.bridge.queue.ReactQueueConfiguration;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the catalyst instance once initializeWithInstance sets it; until then getJSModule,
 * getNativeModule and the queue helpers throw, while hasNativeModule gives false and
 * getJavaScriptContextHolder gives null. The current activity is held weakly: onHostResume and
 * onNewIntent set it, and onHostDestroy clears it after its listeners run. Both listener sets are
 * copy-on-write, so a listener may add or remove listeners while the set is being walked.
 */
public class ReactContext extends ContextWrapper {

    private final CopyOnWriteArraySet<LifecycleEventListener> mLifecycleEventListeners =
            new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<ActivityEventListener> mActivityEventListeners =
            new CopyOnWriteArraySet<>();
    private CatalystInstance mCatalystInstance;
    private WeakReference<Activity> mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        if (catalystInstance == null) {
            throw new IllegalArgumentException("CatalystInstance cannot be null.");
        }
        mCatalystInstance = catalystInstance;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (mCatalystInstance == null) {
            throw new IllegalStateException("Tried to access a JS module before the React instance was fully set up.");
        }
        return mCatalystInstance.getJSModule(jsInterface);
    }

    public <T extends NativeModule> boolean hasNativeModule(Class<T> nativeModuleInterface) {
        return mCatalystInstance != null && mCatalystInstance.hasNativeModule(nativeModuleInterface);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        if (mCatalystInstance == null) {
            throw new IllegalStateException("Trying to call native module before CatalystInstance has been set!");
        }
        return mCatalystInstance.getNativeModule(nativeModuleInterface);
    }

    public CatalystInstance getCatalystInstance() {
        return mCatalystInstance;
    }

    public boolean hasActiveCatalystInstance() {
        return mCatalystInstance != null && !mCatalystInstance.isDestroyed();
    }

    public JavaScriptContextHolder getJavaScriptContextHolder() {
        return mCatalystInstance == null ? null : mCatalystInstance.getJavaScriptContextHolder();
    }

    public boolean hasCurrentActivity() {
        return getCurrentActivity() != null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    /** Starts the intent from the current activity, whose result comes back to the activity event listeners. */
    public boolean startActivityForResult(Intent intent, int code, android.os.Bundle bundle) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            throw new IllegalStateException("no current activity");
        }
        activity.startActivityForResult(intent, code, bundle);
        return true;
    }

    /**
     * This stub only adds the listener, unlike React Native, which also calls onHostResume on a
     * listener added while the host is resumed; here such a listener hears nothing until the next
     * onHostResume.
     */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.remove(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.remove(listener);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostDestroy();
        }
        mCurrentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mCurrentActivity = new WeakReference<>(activity);
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }

    private ReactQueueConfiguration queues() {
        if (mCatalystInstance == null) {
            throw new IllegalStateException("No React instance");
        }
        return mCatalystInstance.getReactQueueConfiguration();
    }

    public boolean isOnUiQueueThread() {
        return queues().getUIQueueThread().isOnThread();
    }

    public void runOnUiQueueThread(Runnable runnable) {
        queues().getUIQueueThread().runOnQueue(runnable);
    }

    public void runOnNativeModulesQueueThread(Runnable runnable) {
        queues().getNativeModulesQueueThread().runOnQueue(runnable);
    }

    public void runOnJSQueueThread(Runnable runnable) {
        queues().getJSQueueThread().runOnQueue(runnable);
    }

    public void handleException(Exception e) {
        throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }
}
