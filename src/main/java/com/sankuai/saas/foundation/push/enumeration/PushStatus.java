package com.sankuai.saas.foundation.push.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * push 连接状态
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PushStatus {
    /**
     * 尝试连接中
     */
    int STATUS_CONNECTING = 1;

    /**
     * 已连接
     */
    int STATUS_CONNECTED = 2;

    /**
     * 断开连接
     */
    int STATUS_DISCONNECTED = 3;

    /**
     * status: 将要重连
     */
    int STATUS_RECONNECT_AFTER = 4;
}
