// Stand-in for the web container's publish center: hands what a page publishes to whoever listens for its action.
package com.sankuai.titans.protocol.utils;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PublishCenter {

    public interface OnPublishListener {

        void onPublish(String action, JSONObject data);
    }

    private static final PublishCenter INSTANCE = new PublishCenter();

    private final Map<String, CopyOnWriteArrayList<OnPublishListener>> listeners = new ConcurrentHashMap<>();

    private PublishCenter() {
    }

    public static PublishCenter getInstance() {
        return INSTANCE;
    }

    public void subscribe(String action, OnPublishListener listener) {
        listeners.computeIfAbsent(action, key -> new CopyOnWriteArrayList<>()).addIfAbsent(listener);
    }

    public void unsubscribe(String action, OnPublishListener listener) {
        List<OnPublishListener> list = listeners.get(action);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void publish(String action, JSONObject data) {
        if (action == null) {
            return;
        }
        List<OnPublishListener> list = listeners.get(action);
        if (list == null) {
            return;
        }
        for (OnPublishListener listener : list) {
            listener.onPublish(action, data);
        }
    }
}
