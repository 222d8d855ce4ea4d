/*
 * Fires each rule once its interval has passed since its last firing, taking the last-fire time
 * from an injected TriggerTimeRecorder. register stores a TimedTriggerInfo per rule and calls
 * scheduleNextTrigger, which posts a Runnable on the Handler. When the Runnable runs, it checks
 * the elapsed time again and either fires and reschedules or waits out the rest of the interval.
 * onTriggerUpdated lets other trigger sources restart the countdown after they fire the same rule.
 * A recorded time of 0 means the rule has never fired.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.handler;

import android.os.Handler;

import com.sankuai.saas.foundation.offline.fetchflow.framework.model.TriggerConfig;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.TriggerCallback;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.TriggerHandler;
import com.sankuai.saas.foundation.offline.fetchflow.framework.util.FetchFlowLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimedTriggerHandler implements TriggerHandler {
    private static final String TAG = "TimedTriggerHandler";
    private final Handler handler;

    private final TriggerCallback callback;

    /**
     * Supplies last-fire times in epoch milliseconds, which are compared against
     * System.currentTimeMillis.
     */
    private final TriggerTimeRecorder timeProvider;

    private final Map<String, TimedTriggerInfo> timedTriggers = new ConcurrentHashMap<>();

    /**
     * 附加给定时器任务的信息
     */
    private static class TimedTriggerInfo {
        final String ruleId;
        final long interval;
        /**
         * Replaced on every reschedule; unregister and a repeat register cancel whichever Runnable
         * is current.
         */
        Runnable runnable;

        TimedTriggerInfo(String ruleId, long interval) {
            this.ruleId = ruleId;
            this.interval = interval;
        }
    }

    /**
     * 构造函数，初始化定时触发处理器
     * @param handler 用于调度定时任务的Handler
     * @param callback 触发回调
     * @param provider 上次触发时间记录器
     */
    public TimedTriggerHandler(Handler handler, TriggerCallback callback, TriggerTimeRecorder provider) {
        this.handler = handler;
        this.callback = callback;
        this.timeProvider = provider;
    }

    /**
     * Cancels the previous Runnable before posting a new one, so at most one is pending per rule
     * info.
     */
    private void scheduleNextTrigger(TimedTriggerInfo triggerInfo) {
        // 如果已有定时任务，先移除
        if (triggerInfo.runnable != null) {
            handler.removeCallbacks(triggerInfo.runnable);
        }

        // 创建新的定时任务
        triggerInfo.runnable = new Runnable() {
            @Override
            public void run() {
                // 检查是否需要触发（基于上次触发时间）
                long currentTime = System.currentTimeMillis();
                // The time is read again at run time because the record may have moved since
                // posting, for example after another source fired the rule.
                long lastExternalTrigger = timeProvider.getLastTriggerTime(triggerInfo.ruleId);
                // If the recorder returns 0, the difference equals the current time, which exceeds
                // any realistic interval, so the rule fires.
                long timeToCheck = currentTime - lastExternalTrigger;

                if (timeToCheck >= triggerInfo.interval) {
                    FetchFlowLogger.reportNormal(TAG, "Timed trigger fired for rule: " + triggerInfo.ruleId);
                    if (callback != null) {
                        callback.onTrigger(triggerInfo.ruleId);
                    }
                    // 重新调度下一次触发
                    scheduleNextTrigger(triggerInfo);
                } else {
                    // 距上次触发未满间隔，按剩余时间重新调度
                    long nextDelay = triggerInfo.interval - timeToCheck;
                    // With interval 60000 and a last firing 45000 ms ago, the Runnable waits 15000
                    // ms more and checks again.
                    FetchFlowLogger.reportNormal(TAG, "Rescheduling timed trigger for rule: " +
                            triggerInfo.ruleId + " in " + nextDelay + "ms");
                    handler.postDelayed(this, nextDelay);
                }
            }
        };

        // 计算初始延迟
        long lastTrigger = timeProvider.getLastTriggerTime(triggerInfo.ruleId);
        long currentTime = System.currentTimeMillis();
        long initialDelay = 0;

        if (lastTrigger == 0) {// 从未触发过，延迟一个完整间隔
            initialDelay = triggerInfo.interval;
        } else {
            long timeSinceLastTrigger = currentTime - lastTrigger;
            // With interval 60000, a last firing 20000 ms ago gives a delay of 40000. A last
            // firing 90000 ms ago leaves the delay at 0, so the Runnable runs on the next Handler
            // loop.
            if (timeSinceLastTrigger < triggerInfo.interval) {
                initialDelay = triggerInfo.interval - timeSinceLastTrigger;
            }
        }

        // 启动定时任务
        handler.postDelayed(triggerInfo.runnable, initialDelay);
        FetchFlowLogger.reportNormal(TAG,
                "Scheduled timed trigger for rule: " + triggerInfo.ruleId +
                        " in " + initialDelay + "ms");
    }

    /**
     * 外部触发源通知处理器某个规则被触发了
     * @param ruleId 被触发的规则ID
     */

    public void onTriggerUpdated(String ruleId) {
        // Rules without a timed trigger are ignored. The new delay is computed from the recorder's
        // time, so it reflects the outside firing only if the recorder already holds that time.
        TimedTriggerInfo triggerInfo = timedTriggers.get(ruleId);
        if (triggerInfo != null) {
            // 重新调度下次触发
            FetchFlowLogger.reportNormal(TAG, "Rescheduling timed trigger for rule: " +
                    ruleId + " due to external trigger");
            scheduleNextTrigger(triggerInfo);
        }
    }

    @Override
    public void register(String ruleId, TriggerConfig config) {
        final long interval = config.getInterval();

        // Returns before anything is stored, so an earlier registration for the rule stays active.
        if (interval <= 0) {
            FetchFlowLogger.reportError(TAG, "Invalid interval for timed trigger: " + interval);
            return;
        }

        // 创建定时触发器信息对象
        TimedTriggerInfo triggerInfo = new TimedTriggerInfo(ruleId, interval);
        // 存储定时任务信息
        TimedTriggerInfo oldInfo = timedTriggers.put(ruleId, triggerInfo);
        // The new info has no Runnable yet, so scheduleNextTrigger cannot cancel the old one; this
        // check does it instead.
        if (oldInfo != null && oldInfo.runnable != null) {
            handler.removeCallbacks(oldInfo.runnable);
        }
        // 开始首次调度
        scheduleNextTrigger(triggerInfo);

        FetchFlowLogger.reportNormal(TAG, "Registered timed trigger for rule: " + ruleId
                + " with interval: " + interval);
    }

    @Override
    public void unregister(String ruleId) {
        // 移除定时任务
        TimedTriggerInfo triggerInfo = timedTriggers.remove(ruleId);
        // The info is removed from the map first, so onTriggerUpdated can no longer reschedule
        // this rule; an unknown rule only logs.
        if (triggerInfo != null && triggerInfo.runnable != null) {
            handler.removeCallbacks(triggerInfo.runnable);
        }
        FetchFlowLogger.reportNormal(TAG, "Unregistered timed trigger for rule: " + ruleId);
    }

    /**
     * 上次触发时间记录器
     */
    public interface TriggerTimeRecorder {
        /**
         * Returns the rule's last firing in epoch milliseconds, or 0 if it has never fired.
         */
        long getLastTriggerTime(String ruleId);
    }
}
