/*
 * Reads frame rates from React Native's FpsDebugFrameCallback, which the constructor sets up, and
 * reports them as two whole numbers joined as "js,ui".
 */
package com.meituan.android.mrn.debug.websocket.message;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.debug.FpsDebugFrameCallback;

/**
 * 获取FPS （调用RN 本身的FpsDebugFrameCallback类）
 */
public class FPSParameter implements BasicParameter {

    private FpsDebugFrameCallback fpsCallback;

    public FPSParameter(ReactContext context) {
        fpsCallback = new FpsDebugFrameCallback(context);
        fpsCallback.a();
    }

    @Override
    public String getValue() {
        if (fpsCallback == null) {
            return "";
        }
        // Values above 60 are capped and the decimals are dropped when joining, so 72.4 and 59.8
        // give "60,59".
        double fpsJS = fpsCallback.f() <= 60 ? fpsCallback.f() : 60;
        double fpsUI = fpsCallback.g() <= 60 ? fpsCallback.g() : 60;
        fpsCallback.m();
        return (int) fpsJS + "," + (int) fpsUI;
    }

    public void stop() {
        if (fpsCallback != null) {
            fpsCallback.e();
        }
    }
}
