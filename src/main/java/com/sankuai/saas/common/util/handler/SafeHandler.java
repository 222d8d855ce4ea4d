/*
 * Handler whose dispatchMessage wraps normal delivery, callbacks and handleMessage alike, in a
 * try/catch, so an Exception thrown while handling a message is logged through
 * SaLogger.debugWithThrowable and dropped instead of reaching the looper; Errors still propagate.
 */
package com.sankuai.saas.common.util.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sankuai.saas.common.util.log.SaLogger;

public class SafeHandler extends Handler {

    public SafeHandler() {
    }

    public SafeHandler(Looper looper) {
        super(looper);
    }

    public SafeHandler(Callback callback) {
        super(callback);
    }

    public SafeHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("Debug", "occur exception in handler", e);
        }
    }
}
