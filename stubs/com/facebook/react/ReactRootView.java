// Stand-in for the React Native root view: the view a React application is mounted into. Without a
// JS engine no React views are created in it.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.log.IReactFsTimeLogger;
import com.facebook.react.uimanager.RootView;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.concurrent.atomic.AtomicInteger;

public class ReactRootView extends FrameLayout implements RootView {

    // Root tags are 1, 11, 21, ... as React Native numbers them.
    private static final AtomicInteger sNextRootViewTag = new AtomicInteger(1);

    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;
    private Bundle mAppProperties;
    private int mRootViewTag;
    private IReactFsTimeLogger mFsTimeLogger;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        mRootViewTag = sNextRootViewTag.getAndAdd(10);
        setId(mRootViewTag);
        // If the instance has not built its context yet, this stub never registers the view. React
        // Native instead starts building the context and attaches the root view once it is ready.
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (reactContext != null && reactContext.hasNativeModule(UIManagerModule.class)) {
            reactContext.getNativeModule(UIManagerModule.class).getNativeViewHierarchyManager().addView(mRootViewTag, this);
        }
    }

    public void unmountReactApplication() {
        ReactInstanceManager manager = mReactInstanceManager;
        ReactContext reactContext = manager == null ? null : manager.getCurrentReactContext();
        if (reactContext != null && reactContext.hasNativeModule(UIManagerModule.class)) {
            reactContext.getNativeModule(UIManagerModule.class).getNativeViewHierarchyManager().dropView(mRootViewTag);
        }
        removeAllViews();
        mReactInstanceManager = null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }

    public int getRootViewTag() {
        return mRootViewTag;
    }

    public IReactFsTimeLogger getFsTimeLogger() {
        return mFsTimeLogger;
    }

    public void setFsTimeLogger(IReactFsTimeLogger fsTimeLogger) {
        mFsTimeLogger = fsTimeLogger;
    }

    /**
     * This is empty in this stub. React Native cancels the JS touch in progress here so that the
     * native gesture can take over.
     */
    @Override
    public void onChildStartedNativeGesture(MotionEvent androidEvent) {
    }

    @Override
    public void handleException(Throwable t) {
        throw new RuntimeException(t);
    }
}
