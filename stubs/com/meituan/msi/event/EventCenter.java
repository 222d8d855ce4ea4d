// Stand-in for the API bridge's event center: an in-process bus from publishers to the receivers
// subscribed to an event name and scope (no cross-process delivery).
package com.meituan.msi.event;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventCenter {
    private static final EventCenter INSTANCE = new EventCenter();
    private final Map<String, CopyOnWriteArrayList<IEventReceiver>> receivers = new ConcurrentHashMap<>();

    private EventCenter() {
    }

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public static EventCenter with(Context context) {
        return INSTANCE;
    }

    private static String key(String eventName, String scope) {
        return eventName + "@" + (scope == null ? "" : scope);
    }

    public boolean subscribe(String eventName, String scope, IEventReceiver receiver) {
        if (eventName == null || receiver == null) {
            return false;
        }
        CopyOnWriteArrayList<IEventReceiver> list = receivers.get(key(eventName, scope));
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            receivers.put(key(eventName, scope), list);
        }
        return list.addIfAbsent(receiver);
    }

    public void unsubscribe(String eventName, String scope, IEventReceiver receiver) {
        List<IEventReceiver> list = receivers.get(key(eventName, scope));
        if (list != null) {
            list.remove(receiver);
        }
    }

    /**
     * Delivers to the receivers of this process; multiProcess has no further reach here.
     */
    public void publish(String eventName, String scope, JsonObject data, boolean multiProcess) {
        List<IEventReceiver> list = receivers.get(key(eventName, scope));
        if (list == null) {
            return;
        }
        for (IEventReceiver receiver : list) {
            receiver.onEvent(eventName, scope, data, "native");
        }
    }
}
