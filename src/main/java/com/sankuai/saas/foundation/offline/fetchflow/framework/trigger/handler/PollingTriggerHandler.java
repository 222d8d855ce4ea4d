/*
 * Fires each registered rule again and again at a fixed interval on the given Handler's thread.
 * register builds a Runnable for each rule that posts itself again, and stores it in a map keyed
 * by rule ID. A later register or unregister looks it up there and cancels it with
 * removeCallbacks.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.handler;

import android.os.Handler;

import com.sankuai.saas.foundation.offline.fetchflow.framework.model.TriggerConfig;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.TriggerCallback;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.TriggerHandler;
import com.sankuai.saas.foundation.offline.fetchflow.framework.util.FetchFlowLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PollingTriggerHandler implements TriggerHandler {
    private static final String TAG = "PollingTriggerHandler";

    private final Handler handler;
    private final TriggerCallback callback;
    /**
     * Holds the Runnable now posted for each rule, which is the only handle for cancelling that
     * rule's loop.
     */
    private final Map<String, Runnable> pollingTriggers = new ConcurrentHashMap<>();

    public PollingTriggerHandler(Handler handler, TriggerCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void register(final String ruleId, TriggerConfig config) {
        final long interval = config.getInterval();

        // A zero or negative interval is rejected before anything changes, so any task already
        // running for the rule keeps running.
        if (interval <= 0) {
            FetchFlowLogger.reportError(TAG, "Invalid interval for polling trigger: " + interval);
            return;
        }

        // 如果已有定时任务，先移除
        Runnable runnable = pollingTriggers.get(ruleId);
        if (runnable != null) {
            // Without this cancel, registering a rule twice would leave two loops posting for it.
            handler.removeCallbacks(runnable);
        }

        // 为该规则创建轮询任务
        Runnable pollingRunnable = new Runnable() {
            @Override
            public void run() {
                // The Runnable fires the callback and then posts itself again. With interval 5000
                // the rule fires about 5s, 10s and 15s after register, until unregister removes
                // it.
                if (callback != null) {
                    FetchFlowLogger.reportNormal(TAG, "polling trigger: " + ruleId + interval);
                    callback.onTrigger(ruleId);
                }

                // 重新调度下一次轮询
                handler.postDelayed(this, interval);
            }
        };

        // 存储定时任务
        pollingTriggers.put(ruleId, pollingRunnable);

        // 启动定时任务
        handler.postDelayed(pollingRunnable, interval);
        // The first post waits a full interval, so nothing fires at the moment of registering.
        FetchFlowLogger.reportNormal(TAG, "Registered polling trigger for rule: " + ruleId + " with interval: " + interval);
    }

    @Override
    public void unregister(String ruleId) {
        // 移除定时任务
        Runnable runnable = pollingTriggers.remove(ruleId);
        if (runnable != null) {
            // The map entry is removed before the cancel, so a later register starts fresh;
            // unregistering an unknown rule only logs.
            handler.removeCallbacks(runnable);
        }
        FetchFlowLogger.reportNormal(TAG, "Unregistered polling trigger for rule: " + ruleId);
    }
}
