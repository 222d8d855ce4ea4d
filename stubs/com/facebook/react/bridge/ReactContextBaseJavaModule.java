// Stand-in for the React Native bridge: native module bound to the application's React context.
package com.facebook.react.bridge;

import android.app.Activity;

/**
 * Keeps the context it is built with, possibly null, and reads the current activity through it,
 * giving null when there is no context.
 */
public abstract class ReactContextBaseJavaModule extends BaseJavaModule {

    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule() {
        this(null);
    }

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    public final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    protected final Activity getCurrentActivity() {
        return mReactApplicationContext == null ? null : mReactApplicationContext.getCurrentActivity();
    }
}
