package com.sankuai.meituan.keepalive.wrapper;

/**
 * 保活后续操作回调
 */
public interface IKeepAliveCallback {
    /**
     * 开始初始化
     */
    void onStart();

    /**
     * 定时任务回调
     */
    void onAlarm(int hour, long min);

    /**
     * 服务器下发消息
     *
     * @param type  消息类型
     * @param value 消息内容
     */
    void onMessage(String type, String value);

    /**
     * 抛出异常
     */
    void onError(String cls, Throwable e);
}
