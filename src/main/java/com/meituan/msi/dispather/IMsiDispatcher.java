/*
 * Event-sending contract: sendEvent takes an API name, an event name and data, sendSimpleEvent
 * takes the same without an API name, and dispatchEvent takes a ready BroadcastEvent.
 */
package com.meituan.msi.dispather;

import com.meituan.msi.bean.BroadcastEvent;

/**
 * 用于事件分发
 */
public interface IMsiDispatcher {
    void sendEvent(String apiName, String eventName, Object data);

    void sendSimpleEvent(String eventName, Object data);

    void dispatchEvent(BroadcastEvent event);

    void dispatchInner(String apiName, String eventName);
}
