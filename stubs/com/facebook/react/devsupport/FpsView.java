// Stand-in for React Native's FPS view; the host draws no frames to count, so it stays empty.
package com.facebook.react.devsupport;

import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;

public class FpsView extends FrameLayout {

    public FpsView(ReactContext reactContext) {
        super(reactContext);
    }
}
