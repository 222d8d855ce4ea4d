/*
 * Adds environment data from the EnvironmentService, obtained through BundlePlatform, to records
 * passing through. Messages of level 1 or 2 get the map computed for that message merged in with
 * putValues(..., true). Traces always get the map requested with null. Both methods return false,
 * and lifecycle calls go to HandlerHooksKt.
 */
package com.sankuai.saas.foundation.log.handlers;

import com.sankuai.saas.foundation.log.EnvironmentService;
import com.sankuai.saas.foundation.log.Handler;
import com.sankuai.saas.foundation.log.HandlerHooksKt;
import com.sankuai.saas.foundation.log.Message;
import com.sankuai.saas.foundation.log.Trace;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Map;

public class GlobalHandler implements Handler {
    public GlobalHandler() {
    }

    @Override
    public boolean handle(Message message) {
        if (message.getLevel() != 2 && message.getLevel() != 1) {
            return false;
        } else {
            // The service is looked up again on every call rather than kept in a field.
            Map<String, Object> environment = BundlePlatform.getService(EnvironmentService.class).getEnvironment(message);
            message.putValues(environment, true);
            return false;
        }
    }

    @Override
    public boolean handle(Trace trace) {
        Map<String, Object> environment = BundlePlatform.getService(EnvironmentService.class).getEnvironment(null);
        trace.putValues(environment);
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
