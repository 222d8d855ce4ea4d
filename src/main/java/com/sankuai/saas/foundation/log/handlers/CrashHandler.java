/*
 * Handles nothing itself. Messages and traces go to HandlerHooksKt's intercept functions with this
 * handler as the first argument, and their results are returned. onDestroy and upload call
 * HandlerHooksKt.onStart and onStop.
 */
package com.sankuai.saas.foundation.log.handlers;

import com.sankuai.saas.foundation.log.Handler;
import com.sankuai.saas.foundation.log.HandlerHooksKt;
import com.sankuai.saas.foundation.log.Message;
import com.sankuai.saas.foundation.log.Trace;

public class CrashHandler implements Handler {
    public CrashHandler() {
    }

    @Override
    public boolean handle(Message message) {
        return HandlerHooksKt.interceptMessage(this, message);
    }

    @Override
    public boolean handle(Trace trace) {
        return HandlerHooksKt.interceptTrace(this, trace);
    }

    @Override
    public void onDestroy() {
        HandlerHooksKt.onStart(this);
    }

    @Override
    public void upload() {
        HandlerHooksKt.onStop(this);
    }
}
