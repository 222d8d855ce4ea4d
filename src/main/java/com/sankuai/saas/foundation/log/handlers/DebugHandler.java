/*
 * Echoes messages and traces to Android logcat as JSON, but only while SaContext.isBeta() is true;
 * otherwise both handle methods do nothing. The Serializer gathers event, scene, module and
 * values, plus the hash for messages or the steps for traces. The scene is used as the log tag.
 * Both methods return false, and lifecycle calls go to HandlerHooksKt.
 */
package com.sankuai.saas.foundation.log.handlers;

import android.util.Log;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.Handler;
import com.sankuai.saas.foundation.log.HandlerHooksKt;
import com.sankuai.saas.foundation.log.Message;
import com.sankuai.saas.foundation.log.Serializer;
import com.sankuai.saas.foundation.log.Trace;

public class DebugHandler implements Handler {
    public DebugHandler() {
    }

    @Override
    public boolean handle(Message msg) {
        if (SaContext.isBeta()) {
            Serializer serializer = Serializer.obtain().setEvent(msg.getEvent()).setScene(msg.getScene()).setModule(msg.getModule()).setkValue(msg.getkValues()).setHash(msg.collectHash());
            int level = msg.getLevel();
            // Levels 0 and 3 log at debug, 1 at info and 2 at error; any other level builds the
            // serializer but writes nothing.
            switch (level) {
                case 0:
                case 3:
                    Log.d(msg.getScene(), serializer.toJsonObject().toString());
                    break;
                case 1:
                    Log.i(msg.getScene(), serializer.toJsonObject().toString());
                    break;
                case 2:
                    Log.e(msg.getScene(), serializer.toJsonObject().toString());
            }
        }

        return false;
    }

    @Override
    public boolean handle(Trace trace) {
        if (SaContext.isBeta()) {
            Serializer serializer = Serializer.obtain().setEvent(trace.getEvent()).setScene(trace.getScene()).setModule(trace.getModule()).setkValue(trace.getkValues()).setSteps(trace.getSteps());
            // Traces carry no level here, so they always log at debug.
            Log.d(trace.getScene(), serializer.toJsonObject().toString());
        }

        return false;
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
