/*
 * Declares a deprecated message hub keyed by message name, where listeners subscribe or
 * unsubscribe and publishers send typed payloads.
 */
package com.sankuai.titans.protocol.webcompat.jshost;

import com.sankuai.titans.protocol.utils.ReflectUtils;

import java.lang.reflect.Type;

/**
 * 消息中心
 */
@Deprecated
public abstract class AbsMsgCenter {

    /**
     * 订阅消息
     */
    public abstract <T> void subscribe(String msgName, OnMsgReceivedListener<T> consumer);

    /**
     * 发布消息
     */
    public abstract <T> void publish(String msgName, T payload);

    /**
     * 取消订阅消息
     */
    public abstract <T> void unsubscribe(String msgName, OnMsgReceivedListener<T> consumer);

    public abstract static class OnMsgReceivedListener<T> {
        /**
         * 获取泛型类型
         */
        public final Type getPayloadType() {
            // Asks ReflectUtils for generic argument 0 of the runtime subclass, so an
            // implementation can learn the listener's payload type T.
            return ReflectUtils.getGenericTypeArgument(getClass(), 0);
        }

        public abstract void onMessage(String msgName, T data);
    }
}
