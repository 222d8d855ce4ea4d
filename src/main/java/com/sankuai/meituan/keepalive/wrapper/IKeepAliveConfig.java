package com.sankuai.meituan.keepalive.wrapper;

import android.app.Notification;
import android.content.Context;

/**
 * 保活配置：开关、推送去重的存储与时效、前台服务通知，由接入方在 startKeepAlive 时给出
 */
public interface IKeepAliveConfig {

    /**
     * 保活总开关
     */
    boolean isKeepAliveEnabled();

    /**
     * 轮询开关
     */
    boolean isPollingEnabled();

    String getConfigKey();

    String getConfigName();

    /**
     * 是否对重复的 push 去重
     */
    boolean isDuplicateCheckEnabled();

    /**
     * 已处理 push 的记录所在的 SharedPreferences 文件名
     */
    String getSharedPreferencesName();

    /**
     * 已处理 push 的记录保留多少分钟
     */
    long getMessageExpireMinutes();

    /**
     * 轮询前台服务的通知，null 时用默认通知
     */
    Notification getNotification(Context context);
}
