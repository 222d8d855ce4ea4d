/*
 * Declares an event bus where events are posted, and subscriptions and cancellations are keyed by
 * event class, with listeners getting events through one generic callback.
 */
package com.sankuai.titans.protocol.webcompat.jshost;

/**
 * 事件发布订阅
 */
public interface IEventPubSub {

    /**
     * 发送事件
     */
    <T extends AbstractEvent> void post(T event);

    /**
     * 取消事件
     */
    <T extends AbstractEvent> void cancel(Class<T> tClass);

    <T extends AbstractEvent> void subscribe(Class<T> eventSignature, OnEventReceiveListener onEventReceiveListener);

    <T extends AbstractEvent> void unsubscribe(Class<T> eventSignature, OnEventReceiveListener onEventReceiveListener);


    /**
     * 事件接收者
     */
    interface OnEventReceiveListener {
        <T> void onEvent(T event);
    }

    /**
     * Its abstract methods are package-private, so only classes in this package can subclass it.
     */
    abstract class AbstractEvent<T> {
        abstract String getEventName();

        abstract T getPayload();
    }
}
