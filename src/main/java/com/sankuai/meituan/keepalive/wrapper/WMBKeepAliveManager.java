/*
 * Static entry point that forwards each call to the KeepAliveManager singleton or to the polling
 * and notification helpers, and holds no state of its own. startKeepAlive passes the context, id,
 * config, callback, strategy and IM push config to KeepAliveManager.init, and the getters read
 * back from that same singleton. Each IM method at the end returns silently unless
 * getIMPushConfig() is non-null, so none of them act when no push config has been set.
 */
package com.sankuai.meituan.keepalive.wrapper;

import android.app.Activity;
import android.content.Context;

import com.sankuai.meituan.keepalive.KeepAliveManager;
import com.sankuai.meituan.keepalive.KeepAliveNotificationUtil;
import com.sankuai.meituan.keepalive.polling.JobManager;
import com.sankuai.meituan.keepalive.polling.PollingWakeUpJobService;
import com.sankuai.xm.coredata.bean.DataMessage;

public class WMBKeepAliveManager {

    /**
     * 启动保活初始化
     *
     * @param keepAliveId 保活id
     * @param config      {@link IKeepAliveConfig}
     * @param callback    {@link IKeepAliveCallback}
     */
    public static void startKeepAlive(Context context, int keepAliveId, IKeepAliveConfig config, IKeepAliveCallback callback, KeepAliveStrategy strategy, IIMPushConfig pushConfig) {
        KeepAliveManager.getInstance().init(context, keepAliveId, config, callback, strategy, pushConfig);
    }

    /**
     * Overload for callers with no specific id; it fixes keepAliveId at 0 and otherwise does
     * exactly what the six-argument form does.
     */
    public static void startKeepAlive(Context context, IKeepAliveConfig config, IKeepAliveCallback callback, KeepAliveStrategy strategy, IIMPushConfig pushConfig) {
        startKeepAlive(context, 0, config, callback, strategy, pushConfig);
    }

    /**
     * 获取保活策略对象、手动保活
     */
    public static KeepAliveStrategy getStrategy() {
        return KeepAliveManager.getInstance().getStrategy();
    }

    /**
     * 获取保活配置对象
     */
    public static IKeepAliveConfig getConfig() {
        return KeepAliveManager.getInstance().getConfig();
    }

    public static IKeepAliveCallback getCallback() {
        return KeepAliveManager.getInstance().getCallback();
    }

    /**
     * 启动定时拉起完整保活任务
     *
     * @param context  application context
     * @param millis   millisecond
     */
    public static void schedulePolling(Context context, int interval, long millis) {
        JobManager.startScheduleJob(context, interval, millis);
    }

    /**
     * 启动轮询任务
     */
    public static void startPolling(Context context) {
        PollingWakeUpJobService.schedule(context);
    }

    /**
     * 引导用户开启通知快捷入口
     */
    public static void showNotification(Activity activity, int resultCode) {
        KeepAliveNotificationUtil.requestNotificationPermission(activity, resultCode);
    }

    /**
     * 是否开启通知
     */
    public static boolean hasNotification(Context context) {
        return KeepAliveNotificationUtil.isNotificationListenerEnabled(context);
    }

    /**
     * 按照指定时间启动定时拉起完整保活任务
     *
     * @param context    application context
     * @param triggerSec intval of loop
     */
    public static void startPollingWithInterval(Context context, int triggerSec) {
        JobManager.stopSchedule(context, triggerSec);
    }

    // ------------------------------------------------ 云信使用 -------------------------------------------------------------- //

    /**
     * 获取云信保活配置对象，未设置返回null
     */
    public static IIMPushConfig getIMPushConfig() {
        return KeepAliveManager.getInstance().getImPushConfig();
    }

    /**
     * 上报数据总接口
     */
    public static void reportEvent(String tag, String data) {
        // With no push config the tag and data are dropped rather than sent, and the caller gets
        // no signal that this happened.
        if (getIMPushConfig() == null) {
            return;
        }
        KeepAliveManager.getInstance().sendData(tag, data);
    }

    /**
     * 刷新连接总接口
     */
    public static void refreshConnection() {
        // Same guard as reportEvent: without a push config, resetIM is never reached.
        if (getIMPushConfig() == null) {
            return;
        }
        KeepAliveManager.getInstance().resetIM();
    }

    /**
     * 发送消息
     */
    public static void sendDataMessage(DataMessage message) {
        if (getIMPushConfig() == null) {
            return;
        }
        KeepAliveManager.getInstance().sendMessage(message);
    }

    /**
     * 处理消息
     */
    public static void handleDataMessage(DataMessage message) {
        if (getIMPushConfig() == null) {
            return;
        }
        // Once the push config check passes, the message goes to KeepAliveManager.cancelMessage.
        KeepAliveManager.getInstance().cancelMessage(message);
    }
}
