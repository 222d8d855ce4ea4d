package com.meituan.metrics.window.callback;

import android.app.Activity;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

/**
 * Activity Window dispatch touch event callback, will be called before event dispatch
 */
public interface WindowDispatchBeforeCallbackInterface extends ActivityWindowTouchCallbackInterface {

    /**
     * Runs before the wrapped callback sees the event, and only while the remote dispatch-before
     * switch is on.
     */
    void onDispatchBeforeTouchEvent(@Nullable Activity activity, MotionEvent ev);

}
