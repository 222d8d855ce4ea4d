/*
 * Fires rules in response to named operations that arrive as EventBus messages. register files
 * each rule under the operation name from its trigger config, in a map from operation to a set of
 * rule IDs. When a FetchFlowMessage arrives, its type is looked up and each rule filed under that
 * operation is passed to the callback. The handler subscribes to the default EventBus in its
 * constructor, so messages reach it as soon as it is built.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.handler;

import com.sankuai.saas.foundation.offline.fetchflow.framework.model.FetchFlowMessage;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.TriggerConfig;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.TriggerCallback;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.TriggerHandler;
import com.sankuai.saas.foundation.offline.fetchflow.framework.util.FetchFlowLogger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushTriggerHandler implements TriggerHandler {
    private static final String TAG = "PushTriggerHandler";

    private final TriggerCallback callback;
    /**
     * One rule can be filed under several operations, and one operation can fire several rules.
     */
    private final Map<String, Set<String>> operationToRuleIds = new ConcurrentHashMap<>();

    public PushTriggerHandler(final TriggerCallback callback) {
        this.callback = callback;

        // This registration is what routes FetchFlowMessage posts to onReceiveMessage.
        EventBus.getDefault().register(this);
    }

    private void handleOperation(String operation) {
        FetchFlowLogger.reportNormal(TAG, "Received operation: " + operation);

        Set<String> ruleIds = operationToRuleIds.get(operation);
        // An operation that no rule registered for is logged and dropped.
        if (ruleIds == null || ruleIds.isEmpty()) {
            FetchFlowLogger.reportNormal(TAG, "No rules found for operation: " + operation);
            return;
        }

        // 触发所有订阅该操作的规则
        for (String ruleId : ruleIds) {
            FetchFlowLogger.reportNormal(TAG,"Triggering rule: " + ruleId + " for operation: " + operation);
            if (callback != null) {
                callback.onTrigger(ruleId);
            }
        }
    }

    @Override
    public void register(String ruleId, TriggerConfig config) {
        String operation = config.getName();
        // A config with no name gives no key to file the rule under, so the rule is skipped
        // without a log.
        if (operation == null || operation.isEmpty()) {
            return;
        }

        Set<String> ruleIds = operationToRuleIds.get(operation);
        if (ruleIds == null) {
            ruleIds = new HashSet<>();
            operationToRuleIds.put(operation, ruleIds);
        }

        // add returns false when the rule is already filed under this operation, so a repeat
        // register neither logs nor makes the rule fire twice.
        if (ruleIds.add(ruleId)) {
            FetchFlowLogger.reportNormal(TAG, "Registered push trigger for rule: " + ruleId + " with operation: " + operation);
        }
    }

    @Override
    public void unregister(String ruleId) {
        // 从操作映射中移除规则ID
        for (Map.Entry<String, Set<String>> entry : operationToRuleIds.entrySet()) {
            Set<String> ruleIds = entry.getValue();
            if (ruleIds.remove(ruleId)) {
                String operation = entry.getKey();
                FetchFlowLogger.reportNormal(TAG, "Unregistered push trigger for rule: " + ruleId + " with operation: " + operation);

                // 如果该操作不再有订阅的规则，移除整个操作映射
                if (ruleIds.isEmpty()) {
                    operationToRuleIds.remove(operation);
                }
            }
        }
    }

    /**
     * 处理接收到的FetchFlowMessage消息
     * @param message 收到的消息，其type即操作名
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onReceiveMessage(FetchFlowMessage message) {
        // With MAIN_ORDERED, EventBus delivers on the main thread and queues the event, even when
        // it is posted from the main thread.
        handleOperation(message.type);
    }
}
