/*
 * Keeps, per non-empty string key, a list of message listeners and hands each published value to
 * the listeners on that key whose declared payload type matches the value's class. Subscribe,
 * unsubscribe and publish all lock the same map, so listeners are called while that lock is held.
 */
package com.sankuai.titans.base.jshost;

import android.text.TextUtils;

import com.sankuai.titans.protocol.webcompat.jshost.AbsMsgCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgCenter extends AbsMsgCenter {

    /**
     * Key to listeners in subscription order; subscribe skips a listener already on the key, so
     * each listener appears at most once per key.
     */
    private Map<String, List<OnMsgReceivedListener>> listeners = new HashMap<>();

    @Override
    public <T> void publish(String key, T value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (listeners) {
            List<OnMsgReceivedListener> list = listeners.get(key);
            if (list == null || list.size() == 0) {
                return;
            }
            // Iterating a copy lets a listener subscribe or unsubscribe on this key from inside
            // onMessage without disturbing the loop.
            for (final OnMsgReceivedListener listener : new ArrayList<>(list)) {
                // The type match is exact: a listener whose payload type is Number skips an
                // Integer value, while a null value reaches every listener on the key.
                if (value != null && listener.getPayloadType() != value.getClass()) {
                    continue;
                }
                listener.onMessage(key, value);
            }
        }
    }

    @Override
    public <T> void subscribe(String key, OnMsgReceivedListener<T> listener) {
        if (TextUtils.isEmpty(key) || listener == null) {
            return;
        }
        synchronized (listeners) {
            List<OnMsgReceivedListener> list = listeners.get(key);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(key, list);
            }
            if (list.contains(listener)) {
                return;
            }
            list.add(listener);
        }

    }

    @Override
    public <T> void unsubscribe(String key, OnMsgReceivedListener<T> listener) {
        if (TextUtils.isEmpty(key) || listener == null) {
            return;
        }
        synchronized (listeners) {
            List<OnMsgReceivedListener> list = listeners.get(key);
            if (list == null || list.size() == 0) {
                return;
            }
            if (!list.contains(listener)) {
                return;
            }
            list.remove(listener);
        }
    }
}
