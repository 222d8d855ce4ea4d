// Stand-in for the IM UI kit's listener manager (its listener module is not in the first commit): the send-state listeners registered per chat, by the chat's key string.
package com.sankuai.xm.imui.listener;

import com.sankuai.xm.imui.session.listener.IMsgSendStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerManager {
    private static final ListenerManager INSTANCE = new ListenerManager();

    private final Map<String, CopyOnWriteArrayList<IMsgSendStateListener>> sendStateListeners = new ConcurrentHashMap<>();

    public static ListenerManager getInstance() {
        return INSTANCE;
    }

    public void registerMsgSendStateListener(String sessionKey, IMsgSendStateListener listener) {
        sendStateListeners.computeIfAbsent(sessionKey, k -> new CopyOnWriteArrayList<>()).addIfAbsent(listener);
    }

    public void unregisterMsgSendStateListener(String sessionKey, IMsgSendStateListener listener) {
        List<IMsgSendStateListener> listeners = sendStateListeners.get(sessionKey);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /** A copy of the chat's listeners; empty when none is registered. */
    public List<IMsgSendStateListener> getMsgSendStateListeners(String sessionKey) {
        List<IMsgSendStateListener> listeners = sessionKey == null ? null : sendStateListeners.get(sessionKey);
        return listeners == null ? new ArrayList<>() : new ArrayList<>(listeners);
    }
}
