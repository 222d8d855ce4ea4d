package com.meituan.android.common.horn.extra.sharkpush;

import android.content.Context;

/**
 * 推送服务
 */
public interface ISharkPushService {

    /**
     * Sets up the push service with the given context.
     */
    void init(Context context);

    /**
     * 订阅推送
     * @param topic 消息类型
     * @param listener 监听器
     */
    int subscribe(String topic, ISharkPushListener listener);
}
