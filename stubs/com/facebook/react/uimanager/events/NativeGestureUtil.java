// Stand-in for the React Native UI manager: tells the React root a native view took a gesture.
package com.facebook.react.uimanager.events;

import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.uimanager.RootView;
import com.facebook.react.uimanager.RootViewUtil;

public class NativeGestureUtil {

    public static void notifyNativeGestureStarted(View view, MotionEvent event) {
        RootView rootView = RootViewUtil.getRootView(view);
        if (rootView != null) {
            rootView.onChildStartedNativeGesture(event);
        }
    }
}
