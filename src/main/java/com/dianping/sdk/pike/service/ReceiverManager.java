/*
 * Keeps, per business id, ordered lists of event receivers and message receivers, and lookups
 * answer with the most recently added entry of a list. Registration and removal are posted as
 * tasks to the RawClient, so they take effect only when that task runs. Lookups and tunnel
 * notifications read the maps directly on the calling thread. Every register, unregister and
 * lookup method ignores an empty bizId, returning nothing or null.
 */
package com.dianping.sdk.pike.service;

import com.dianping.nvtunnelkit.utils.StringUtils;
import com.dianping.sdk.pike.PikeLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReceiverManager {
    private static final String LOG_TAG = "ReceiverManager";
    /**
     * Used only by the register and unregister methods, which hand their map edits to postTask.
     */
    private RawClient rawClient;
    /**
     * Maps bizId to receivers in registration order. An entry is removed once its list empties.
     */
    private final Map<String, List<ClientEventReceiver>> eventReceivers;
    private final Map<String, List<ClientMessageReceiver>> messageReceivers;

    public ReceiverManager(RawClient rawClient) {
        this.rawClient = rawClient;
        eventReceivers = new ConcurrentHashMap<>();
        messageReceivers = new ConcurrentHashMap<>();
    }


    // The most recently registered event receiver of each bizId.
    public List<ClientEventReceiver> getLatestEventReceivers() {
        // Builds a fresh list with one element per bizId that has a non-empty list. The order
        // follows the map's iteration, not registration order.
        List<ClientEventReceiver> list = new ArrayList<>();
        for (Map.Entry<String, List<ClientEventReceiver>> entry : eventReceivers.entrySet()) {
            List<ClientEventReceiver> list1 = entry.getValue();
            if (list1 != null && !list1.isEmpty()) {
                list.add(list1.get(list1.size() - 1));
            }
        }

        return list;
    }

    /**
     * Returns null for an empty or unknown bizId, or an empty list. Otherwise it returns the last
     * element: after registering A then B for the same bizId, it returns B.
     */
    public ClientEventReceiver getEventReceiver(String bizId) {
        if (StringUtils.isEmpty(bizId)) {
            return null;
        }

        List<ClientEventReceiver> list = eventReceivers.get(bizId);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    /**
     * Same lookup as getEventReceiver, over the message receivers.
     */
    public ClientMessageReceiver getMessageReceiver(String bizId) {
        if (StringUtils.isEmpty(bizId)) {
            return null;
        }

        List<ClientMessageReceiver> list = messageReceivers.get(bizId);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    /**
     * Unlike the lookups, calls onTunnelClosed on every non-null receiver of every bizId, not only
     * the latest one.
     */
    public void notifyTunnelClosed() {
        for (Map.Entry<String, List<ClientEventReceiver>> entry : eventReceivers.entrySet()) {
            List<ClientEventReceiver> receiver = entry.getValue();
            if (receiver == null || receiver.isEmpty()) {
                continue;
            }
            for (ClientEventReceiver clientEventReceiver : receiver) {
                if (clientEventReceiver != null) {
                    clientEventReceiver.onTunnelClosed();
                }
            }
        }
    }

    /**
     * Same fan-out as notifyTunnelClosed, calling onTunnelReady instead.
     */
    public void notifyTunnelReady() {
        for (Map.Entry<String, List<ClientEventReceiver>> entry : eventReceivers.entrySet()) {
            List<ClientEventReceiver> listeners = entry.getValue();
            if (listeners == null || listeners.isEmpty()) {
                continue;
            }
            for (ClientEventReceiver listener : listeners) {
                if (listener != null) {
                    listener.onTunnelReady();
                }
            }
        }
    }

    /**
     * The receiver is added inside the posted task, not during this call, so lookups see it only
     * after that task has run.
     */
    public void registerEventReceiver(final String bizId, final ClientEventReceiver receiver) {
        if (StringUtils.isEmpty(bizId)) {
            return;
        }

        // Registry changes run on the client's task queue.
        rawClient.postTask(new Runnable() {
            @Override
            public void run() {
                List<ClientEventReceiver> list;
                // An existing list is kept and the new receiver appended after the earlier ones.
                // It becomes the one lookups return, while the earlier ones still get tunnel
                // notifications.
                if (eventReceivers.containsKey(bizId)) {
                    PikeLogger.d(LOG_TAG, "bizId: " + bizId + " event listener registered, do overwrite the previous.");
                    list = eventReceivers.get(bizId);
                } else {
                    list = new ArrayList<ClientEventReceiver>();
                    eventReceivers.put(bizId, list);
                }

                // The duplicate check uses equals. Registering a receiver that is already listed
                // leaves its position unchanged, so it does not become the latest again.
                if (!list.contains(receiver)) {
                    list.add(receiver);
                }
            }
        });
    }

    /**
     * Mirrors registerEventReceiver for message receivers, with the same append and duplicate
     * rules.
     */
    public void registerMessageReceiver(final String bizId, final ClientMessageReceiver receiver) {
        if (StringUtils.isEmpty(bizId)) {
            return;
        }

        rawClient.postTask(new Runnable() {
            @Override
            public void run() {
                List<ClientMessageReceiver> list;
                if (messageReceivers.containsKey(bizId)) {
                    PikeLogger.d(LOG_TAG, "bizId: " + bizId + " receiver registered, do overwrite the previous.");
                    list = messageReceivers.get(bizId);
                } else {
                    list = new ArrayList<ClientMessageReceiver>();
                    messageReceivers.put(bizId, list);
                }

                if (!list.contains(receiver)) {
                    list.add(receiver);
                }
            }
        });
    }

    /**
     * Removal also runs in a posted task. List.remove drops only the first equal element, and an
     * unknown bizId or receiver changes nothing.
     */
    public void unregisterEventReceiver(final String bizId, final ClientEventReceiver receiver) {
        if (StringUtils.isEmpty(bizId)) {
            return;
        }

        rawClient.postTask(new Runnable() {
            @Override
            public void run() {
                List<ClientEventReceiver> receivers = eventReceivers.get(bizId);
                if (receivers != null) {
                    receivers.remove(receiver);
                    // Removing the emptied list sends the next registerEventReceiver for this
                    // bizId down the create-new-list branch.
                    if (receivers.isEmpty()) {
                        eventReceivers.remove(bizId);
                    }
                }
            }
        });
    }

    /**
     * Mirrors unregisterEventReceiver for message receivers.
     */
    public void unregisterMessageReceiver(final String bizId, final ClientMessageReceiver receiver) {
        if (StringUtils.isEmpty(bizId)) {
            return;
        }

        rawClient.postTask(new Runnable() {
            @Override
            public void run() {
                List<ClientMessageReceiver> receivers = messageReceivers.get(bizId);
                if (receivers != null) {
                    receivers.remove(receiver);
                    // Removing the key when the list empties is what makes hasMessageReceiver
                    // return false once the last receiver of a bizId is unregistered.
                    if (receivers.isEmpty()) {
                        messageReceivers.remove(bizId);
                    }
                }
            }
        });
    }

    /**
     * Checks only whether the key is present, reading the map directly rather than through the
     * task queue. A registration still waiting in the queue is therefore not counted.
     */
    public boolean hasMessageReceiver(String bizId) {
        return StringUtils.isNotEmpty(bizId) && messageReceivers.containsKey(bizId);
    }
}
