// Stand-in for the React Native UI manager: context of views in one React root, sharing the
// application React context's instance, activity and listeners.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {

    private final ReactApplicationContext mReactApplicationContext;
    /** The root view this context's views are shown under, where it was made for one. */
    private com.facebook.react.ReactRootView mRootView;

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        if (reactApplicationContext.getCatalystInstance() != null) {
            initializeWithInstance(reactApplicationContext.getCatalystInstance());
        }
        mReactApplicationContext = reactApplicationContext;
    }

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base,
                              com.facebook.react.ReactRootView rootView) {
        this(reactApplicationContext, base);
        mRootView = rootView;
    }

    /** The root view this context's views are shown under (the React Native fork's name for the getter), or null. */
    public com.facebook.react.ReactRootView b() {
        return mRootView;
    }

    public ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    @Override
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mReactApplicationContext.addLifecycleEventListener(listener);
    }

    @Override
    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        mReactApplicationContext.removeLifecycleEventListener(listener);
    }

    @Override
    public boolean hasCurrentActivity() {
        return mReactApplicationContext.hasCurrentActivity();
    }

    @Override
    public Activity getCurrentActivity() {
        return mReactApplicationContext.getCurrentActivity();
    }
}
