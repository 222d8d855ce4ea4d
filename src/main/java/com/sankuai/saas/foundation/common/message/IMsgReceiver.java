package com.sankuai.saas.foundation.common.message;

/**
 * 消息接收器
 */
public interface IMsgReceiver {
    /**
     * 注册自动识别的事件接收器
     */
    void register();

    /**
     * 取消注册自动识别的事件接收器
     */
    void unregister();
}
