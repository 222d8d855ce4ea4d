/*
 * Sends each rule's trigger configs to a handler for its TriggerType and routes every firing into
 * one TriggerCallback through two wrappers. Each firing first records the time for its rule, which
 * TimedTriggerHandler reads back through getLastTriggerTime; the firing is then dropped if the
 * manager is stopped. PUSH firings pass through a 5 second debounce for each rule, while the other
 * handlers and manualTrigger forward at once. destroy ends the debounce stream.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.trigger;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.saas.foundation.offline.fetchflow.framework.model.FetchFlowWork;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.TriggerConfig;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.TriggerType;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.handler.AppForegroundTriggerHandler;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.handler.PollingTriggerHandler;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.handler.PushTriggerHandler;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.handler.SubmitTriggerHandler;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.handler.TimedTriggerHandler;
import com.sankuai.saas.foundation.offline.fetchflow.framework.util.FetchFlowLogger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * 触发器管理器，负责管理和协调不同类型的触发器
 */
public class TriggerManager implements TimedTriggerHandler.TriggerTimeRecorder {

    private static final String TAG = "TriggerManager";

    /**
     * Quiet period for the PUSH debounce: a rule pushed at 0 s, 2 s and 4 s reaches the callback
     * once, at about 9 s.
     */
    private static final long THROTTLE_INTERVAL_MS = 5000L; // 5 seconds

    // 添加状态追踪的 Map: ruleId -> lastTriggerTime
    private final Map<String, Long> lastTriggerTimes = new ConcurrentHashMap<>();

    /**
     * Starts false, so firings are forwarded before start is ever called. While true, firings
     * still update trigger times but are not forwarded.
     */
    private boolean isStopped = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    // 各种触发器处理器
    private final Map<TriggerType, TriggerHandler> triggerHandlers = new ConcurrentHashMap<>();

    // 包装回调，用于更新 lastTriggerTime
    private final TriggerCallbackWrapperWithDebounce debounceCallbak;
    private final TriggerCallbackWrapperWithImmediate immediateCallbak;

    public TriggerManager(TriggerCallback callback) {
        this.debounceCallbak = new TriggerCallbackWrapperWithDebounce(callback);
        this.immediateCallbak = new TriggerCallbackWrapperWithImmediate(callback);
        initTriggerHandlers();
    }

    private void initTriggerHandlers() {
        triggerHandlers.put(TriggerType.APP_FOREGROUND, new AppForegroundTriggerHandler(immediateCallbak));
        // The timed handler also gets this manager as its TriggerTimeRecorder, so it sees firings
        // of the same rule from any trigger type.
        triggerHandlers.put(TriggerType.TIMED, new TimedTriggerHandler(handler, immediateCallbak, this));
        triggerHandlers.put(TriggerType.PUSH, new PushTriggerHandler(debounceCallbak));
        triggerHandlers.put(TriggerType.POLLING, new PollingTriggerHandler(handler, immediateCallbak));
        triggerHandlers.put(TriggerType.SUBMIT, new SubmitTriggerHandler(immediateCallbak));
    }

    /**
     * 更新指定规则的最后触发时间
     */
    private void updateLastTriggerTime(String ruleId) {
        // This runs for every raw firing, including ones later dropped while stopped or absorbed
        // by the debounce.
        lastTriggerTimes.put(ruleId, System.currentTimeMillis());
        FetchFlowLogger.reportNormal(TAG, "Updated last trigger time for rule: " + ruleId);
        // 通知TimedTriggerHandler更新其lastTriggerTimes
        TriggerHandler handler = triggerHandlers.get(TriggerType.TIMED);
        if (handler instanceof TimedTriggerHandler) {
            ((TimedTriggerHandler) handler).onTriggerUpdated(ruleId);
        }
    }

    public void destroy() {
        triggerHandlers.clear();
        lastTriggerTimes.clear();
        debounceCallbak.dispose();
        FetchFlowLogger.reportNormal(TAG, "TriggerManager destroyed");
    }

    @Override
    public long getLastTriggerTime(String ruleId) {
        Long lastTime = lastTriggerTimes.get(ruleId);
        return lastTime != null ? lastTime : 0;
    }

    public void manualTrigger(String ruleId) {
        if (immediateCallbak != null) {
            // This goes through the immediate wrapper, so a manual run also updates the trigger
            // time and is ignored while stopped.
            immediateCallbak.onTrigger(ruleId);
        }
    }

    /**
     * 注册规则的所有触发器
     *
     * @param rule 规则
     */
    public void registerTriggers(FetchFlowWork rule) {
        String ruleId = rule.getId();
        List<TriggerConfig> triggers = rule.getTrigger();

        // Needs a rule that passed checkValid, since a null trigger list would throw here. EVENT
        // has no entry in the handler map, so EVENT configs are only logged.
        for (TriggerConfig trigger : triggers) {
            TriggerType type = trigger.getType();

            TriggerHandler typeHandler = triggerHandlers.get(type);
            if (typeHandler != null) {
                typeHandler.register(ruleId, trigger);
            } else {
                FetchFlowLogger.reportError(TAG, "Unknown trigger type: " + (type != null ? type.getValue() : "null"));
            }
        }
    }

    /**
     * 取消注册规则的所有触发器
     *
     * @param ruleId 规则ID
     */
    public void unregisterTriggers(String ruleId) {
        // Every handler is asked to unregister the rule, whatever types it was registered with.
        for (TriggerHandler handler : triggerHandlers.values()) {
            handler.unregister(ruleId);
        }

        // After removal, getLastTriggerTime returns 0 for this rule until it fires again.
        lastTriggerTimes.remove(ruleId);
        FetchFlowLogger.reportNormal(TAG, "Unregistered triggers for rule: " + ruleId);
    }

    public void start() {
        isStopped = false;
    }

    public void stop() {
        isStopped = true;
    }

    /**
     * 包装回调，用于更新 lastTriggerTime 并按规则做防抖
     */
    private class TriggerCallbackWrapperWithDebounce implements TriggerCallback {

        private final TriggerCallback delegate;

        /**
         * One subject carries all rule ids, and groupBy splits them so that each rule debounces on
         * its own and pushes for one rule never delay another.
         */
        private final PublishSubject<String> globalSubject = PublishSubject.create();

        private final Subscription subscription;

        public TriggerCallbackWrapperWithDebounce(TriggerCallback delegate) {
            this.delegate = delegate;
            this.subscription = setupGlobalThrottle();
        }

        private Subscription setupGlobalThrottle() {
            // debounce with a time unit runs on RxJava's computation scheduler, so the delegate is
            // called on a background thread here. The immediate path calls it on the caller's
            // thread.
            return globalSubject
                    .groupBy(ruleId -> ruleId) // Group by rule ID
                    .flatMap(group -> group
                            .debounce(THROTTLE_INTERVAL_MS, TimeUnit.MILLISECONDS))
                    .subscribe(ruleId -> {
                        if (delegate != null) {
                            delegate.onTrigger(ruleId);
                        }
                    });
        }

        public void dispose() {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            // Once the subject is completed, later onNext calls are ignored, so pushes after
            // destroy are never delivered.
            globalSubject.onCompleted();
        }

        @Override
        public void onTrigger(String flowManagerId) {
            // The time is taken at each raw push, not when the debounced call goes out at least 5
            // s later.
            updateLastTriggerTime(flowManagerId);
            if (isStopped) {
                return;
            }
            globalSubject.onNext(flowManagerId);
        }
    }

    /**
     * Forwards on the calling thread with no throttling. It serves every handler except PUSH, and
     * manualTrigger.
     */
    private class TriggerCallbackWrapperWithImmediate implements TriggerCallback {

        private final TriggerCallback delegate;

        public TriggerCallbackWrapperWithImmediate(TriggerCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onTrigger(String flowManagerId) {
            updateLastTriggerTime(flowManagerId);
            if (isStopped) {
                return;
            }
            if (delegate != null) {
                delegate.onTrigger(flowManagerId);
            }
        }
    }

}
