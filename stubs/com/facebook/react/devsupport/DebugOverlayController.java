// Stand-in for React Native's debug overlay (the FPS view over the page).
package com.facebook.react.devsupport;

import com.facebook.react.bridge.ReactContext;

public class DebugOverlayController {

    public DebugOverlayController(ReactContext reactContext) {
    }

    /** Shows or hides the FPS view. */
    public void a(boolean fpsVisible) {
    }
}
