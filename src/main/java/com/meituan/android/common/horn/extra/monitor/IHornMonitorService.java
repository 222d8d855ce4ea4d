package com.meituan.android.common.horn.extra.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Horn监控上传
 */
public interface IHornMonitorService {

    /**
     * 添加监控
     * @param eventName 事件
     * @param params 事件值
     */
    void reportEvent(String eventName, Map<String, Object> params);

    /**
     * 事件记录时间
     *
     * @return 事件记录时间
     */
    long getTime();

    /**
     * 添加记录异常
     *
     * @param tag  日志tag
     * @param code 日志code
     * @param e    异常
     */
    void logError(@Nullable String tag, int code, @Nullable Throwable e);

    /**
     * 是否开启监控
     *
     * @param name 监控名称
     * @return 是否开启
     */
    boolean isEnabled(@NonNull String name);

    /**
     * 添加记录数据
     *
     * @param data 监控数据
     */
    void reportData(@NonNull Map<String, Object> data);

    /**
     * 添加日志
     *
     * @param log 日志信息
     */
    void log(@NonNull String log);
}
