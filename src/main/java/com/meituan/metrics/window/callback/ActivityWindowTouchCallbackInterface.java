package com.meituan.metrics.window.callback;

import android.app.Activity;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

/**
 * Activity Window dispatch touch event callback, will be called after event dispatched
 */
public interface ActivityWindowTouchCallbackInterface {

    /**
     * activity is null when the activity has already been collected, because the window wrapper
     * holds it only weakly.
     */
    void onActivityTouchEvent(@Nullable Activity activity, MotionEvent ev);
}
