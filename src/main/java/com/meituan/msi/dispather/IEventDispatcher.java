package com.meituan.msi.dispather;

import com.meituan.msi.bean.BroadcastEvent;
import com.meituan.msi.bean.EventType;

/**
 * The container's side of MSI events: where DispatcherWrapper hands each event it sends to the
 * page (serialized, with the event itself), and inner events between modules.
 */
public interface IEventDispatcher {
    void dispatch(EventType type, String name, String data, BroadcastEvent event);

    void dispatchInner(String to, String eventName);
}
