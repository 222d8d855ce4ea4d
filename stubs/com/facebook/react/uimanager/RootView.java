// Stand-in for the React Native UI manager: the root view of a React surface.
package com.facebook.react.uimanager;

import android.view.MotionEvent;

public interface RootView {

    void onChildStartedNativeGesture(MotionEvent androidEvent);

    void handleException(Throwable t);
}
