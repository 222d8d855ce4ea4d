/*
 * Fires a rule once, at the moment it is registered, and records the rule ID in a map that
 * unregister clears.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.handler;

import com.sankuai.saas.foundation.offline.fetchflow.framework.model.TriggerConfig;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.TriggerCallback;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.TriggerHandler;
import com.sankuai.saas.foundation.offline.fetchflow.framework.util.FetchFlowLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubmitTriggerHandler implements TriggerHandler {
    private static final String TAG = "SubmitTriggerHandler";

    /**
     * Each value is true, so the map acts as a set of registered rule IDs.
     */
    private final Map<String, Boolean> ruleIds = new ConcurrentHashMap<>();
    private final TriggerCallback callback;

    public SubmitTriggerHandler(final TriggerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void register(String ruleId, TriggerConfig config) {
        // 记录规则ID
        ruleIds.put(ruleId, true);
        FetchFlowLogger.reportNormal(TAG, "Registered submit trigger for rule: " + ruleId);
        // 触发回调
        if (callback != null) {
            // Every register call fires, so registering the same rule twice triggers it twice; the
            // rule never fires again later.
            callback.onTrigger(ruleId);
        }
    }

    @Override
    public void unregister(String ruleId) {
        // Only the record is dropped, because the firing already happened at register time and
        // nothing is left pending.
        FetchFlowLogger.reportNormal(TAG, "Unregistered submit trigger for rule: " + ruleId);
        // 移除记录
        ruleIds.remove(ruleId);
    }
}
