/*
 * Binds to the wrapped handler's looper, so messages sent through the proxy run on that thread,
 * and forwards dispatchMessage to it inside a try/catch that logs and drops any Exception.
 */
package com.sankuai.saas.common.util.handler;

import android.os.Handler;
import android.os.Message;

import com.sankuai.saas.common.util.log.SaLogger;

public class SafeHandlerProxy extends Handler {

    private final Handler realHandler;

    public SafeHandlerProxy(Handler realHandler) {
        super(realHandler.getLooper());
        this.realHandler = realHandler;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            realHandler.dispatchMessage(msg);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("Debug", "occur exception in handler", e);
        }
    }
}
