/*
 * Fires every registered rule each time the app comes back to the foreground. The constructor
 * attaches one lifecycle listener to the application. register and unregister only add or drop
 * rule IDs in a concurrent map, and the listener reads that map on each foreground switch.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.handler;

import android.app.Application;

import com.meituan.android.aurora.ActivitySwitchCallbacks;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.TriggerConfig;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.TriggerCallback;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.TriggerHandler;
import com.sankuai.saas.foundation.offline.fetchflow.framework.util.FetchFlowLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppForegroundTriggerHandler implements TriggerHandler {
    private static final String TAG = "AppForegroundTrigger";

    private final TriggerCallback callback;
    /**
     * Works as a concurrent set: each value is true and only the keys are read.
     */
    private final Map<String, Boolean> ruleIds = new ConcurrentHashMap<>();

    public AppForegroundTriggerHandler(final TriggerCallback callback) {
        this.callback = callback;
        ((Application) SaContext.getContext()).registerActivityLifecycleCallbacks(new ActivitySwitchCallbacks() {
            @Override
            public void onForeground() {
                // The loop walks a live key view, so a rule added or removed during the loop may
                // or may not fire on this switch.
                for (String ruleId : ruleIds.keySet()) {
                    FetchFlowLogger.reportNormal(TAG, "onAppForeground trigger: " + ruleId);
                    if (callback != null) {
                        callback.onTrigger(ruleId);
                    }
                }
            }

            @Override
            public void onBackground() {

            }
        });
    }

    @Override
    public void register(String ruleId, TriggerConfig config) {
        // Registering the same rule again only overwrites its entry, so the rule still fires once
        // per foreground switch.
        ruleIds.put(ruleId, true);
        FetchFlowLogger.reportNormal(TAG, "Registered app foreground trigger for rule: " + ruleId);
    }

    @Override
    public void unregister(String ruleId) {
        ruleIds.remove(ruleId);
        FetchFlowLogger.reportNormal(TAG, "Unregistered app foreground trigger for rule: " + ruleId);
    }
}
