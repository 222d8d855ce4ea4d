/*
 * Fans one SDK listener per event and channel out to many frontend containers. The first bindEvent
 * lazily builds one shared callback via createCallback and registers it via registerCallback. Each
 * result that callback receives is wrapped in a JSON envelope and sent to every bound container
 * and event id. unbindEvent drops ids and unregisters the callback once no container is left, and
 * a destroy hook on a container's host activity unbinds that container automatically.
 * containerEvents, destroyHookedContainers, registered and callback are shared state guarded by
 * the publisher's monitor.
 */
package com.sankuai.xm.im.bridge.publish;

import android.app.Activity;
import android.content.Context;

import com.sankuai.xm.base.lifecycle.LifecycleListener;
import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.im.bridge.base.FrontendContainer;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * 管理某个事件在某个channel下各前端容器的绑定
 * @param <Callback> 注册的监听器类型
 */
public abstract class BridgePublisher<Callback> {
    /**
     * Equals Short.MIN_VALUE; when the publisher's channel has this value, publishEvent leaves
     * channelId out of the envelope.
     */
    static final short NO_CHANNEL = -32768;

    /**
     * Written as the "action" field of every published envelope.
     */
    private final String eventName;
    /**
     * 事件所属渠道，为 NO_CHANNEL 时发布结果不带channelId
     */
    private final short channel;
    /**
     * Set when registerCallback succeeds and cleared only when unregisterCallback succeeds after
     * the last container unbinds.
     */
    private boolean registered = false;
    /**
     * 向sdk注册的监听器，每个publisher仅一份
     */
    private Callback callback;
    /**
     * 用于校验重复注册，防止同一个frontend把一个事件重复注册
     * frontend --> event1, event2
     */
    final HashMap<FrontendContainer, HashSet<String>> containerEvents = new HashMap<>();
    /**
     * 已注册销毁监听的容器，宿主销毁时移除
     */
    private final HashSet<FrontendContainer> destroyHookedContainers = new HashSet<>();

    /**
     * Uses channel -1, which differs from NO_CHANNEL, so envelopes from such publishers carry
     * channelId -1.
     */
    public BridgePublisher(String eventName) {
        this(eventName, (short) -1);
    }

    public BridgePublisher(String eventName, short channel) {
        this.eventName = eventName;
        this.channel = channel;
    }

    /**
     * Wraps the given result sink in the SDK listener type; it may return null, which makes
     * bindEvent fail.
     */
    protected abstract Callback createCallback(IProtoEventResult proxy);

    /**
     * Returns whether the callback is now attached; false leaves the publisher unregistered and
     * bindEvent fails.
     */
    protected abstract boolean registerCallback(short channel, Callback callback);

    protected abstract boolean unregisterCallback(short channel, Callback callback);

    /**
     * Builds a standalone callback for one container that is neither registered nor recorded in
     * containerEvents. Its envelopes carry no idIMEvent because the event id is null. A null
     * container yields null.
     */
    public Callback createContainerCallback(final FrontendContainer container) {
        if (container != null) {
            return createCallback(new IProtoEventResult() {
                @Override
                public void publish(JSONObject result) {
                    publishEvent(container.getEventPublisher(), null, result);
                }
            });
        }
        return null;
    }

    /**
     * Builds the envelope and hands it to the container. For example, channel 5, event
     * "dxsdk.messages" and id "e1" give
     * {"channelId":5,"action":"dxsdk.messages","idIMEvent":"e1","detail":result}. Any exception
     * from building or publishing is caught and only logged, so callers never see it.
     */
    private void publishEvent(IProtoEventResult publisher, String eventId, JSONObject result) {
        JSONObject jsonResult = new JSONObject();
        try {
            if (getChannel() != NO_CHANNEL) {
                jsonResult.put("channelId", getChannel());
            }
            jsonResult.put("action", getEventName());
            if (!TextUtils.isEmpty(eventId)) {
                jsonResult.put("idIMEvent", eventId);
            }
            jsonResult.put("detail", result);

            publisher.publish(jsonResult);
        } catch (Exception e) {
            BridgeLog.logVerbose("put inner param failed, channel: %s", getChannel());
        }
    }

    public final short getChannel() {
        return channel;
    }

    public final String getEventName() {
        return eventName;
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * 绑定某个容器
     *
     */
    public synchronized boolean bindEvent(final FrontendContainer container, String eventId) {
        // A null container or an empty event id is rejected before any state changes.
        if (container == null || TextUtils.isEmpty(eventId)) {
            BridgeLog.logDebug("BridgePublisher::bindEvent event failed, event:%s, channel: %s, container: %s, eventId: %s", eventName, channel, container, eventId);
            return false;
        }

        Activity activity = null;
        // Containers without a host-activity reference skip the validity check and never get a
        // destroy hook.
        boolean isActivityCheck = container.getHostActivity() != null;
        if (isActivityCheck) {
            activity = container.getHostActivity().get();
            // 监听的view已经销毁则不注册
            if (!ActivityUtils.isValid(activity)) {
                // 尝试卸载
                unbindEvent(container, null);
                // The container's earlier bindings were already dropped by the unbindEvent call
                // above.
                BridgeLog.logDebug("BridgePublisher::bindEvent event failed when host is invalid, event:%s, channel: %s, container: %s, eventId: %s", eventName, channel, container, eventId);
                return false;
            }
        }

        // The shared callback is created once and kept even after unregistering, so a later rebind
        // registers the same instance again.
        if (callback == null) {
            callback = createCallback(new EventResultDispatcher());
        }
        if (callback == null) {
            BridgeLog.logDebug("BridgePublisher::bindEvent callback create failed, event:%s, channel: %s", eventName, channel);
            return false;
        }

        // Registration is retried on each bind while unregistered. A failed attempt keeps the
        // callback but makes this bind return false.
        if (!registered) {
            if (registerCallback(getChannel(), callback)) {
                registered = true;
            }
            BridgeLog.logWarn("BridgePublisher::bindEvent register, event:%s, channel: %s, register result: %s,", eventName, getChannel(), registered);
        }
        if (!registered) {
            BridgeLog.logDebug("BridgePublisher::bindEvent callback is not registered, event:%s, channel: %s", eventName, channel);
            return false;
        }

        // The first bind of a container creates its id set and, when it has a live host, the
        // destroy hook.
        HashSet<String> eventIds = containerEvents.get(container);
        if (eventIds == null) {
            eventIds = new HashSet<>();
            // The destroy hook is added once per container until its host is destroyed. It
            // unbinds all of that container's events for this publisher.
            if (isActivityCheck && ActivityUtils.isValid(activity) && destroyHookedContainers.add(container)) {
                // The hook removes the container from destroyHookedContainers before unbinding, so
                // a later bind of the same container can hook a new host.
                LifecycleService.registerListener(activity, new LifecycleListener<Activity>(activity) {
                    @Override
                    public void onDestroy(Context data) {
                        synchronized (BridgePublisher.this) {
                            destroyHookedContainers.remove(container);
                        }
                        // frontend 释放所有event订阅
                        unbindEvent(container, null);
                        BridgeLog.logWarn("BridgePublisher::bindEvent auto unregister when view destroy, event:%s, channel: %s, container: %s", eventName, channel, container);
                        super.onDestroy(data);
                    }
                });

            }
            containerEvents.put(container, eventIds);
        }
        // A repeated id is refused with false and leaves the id set unchanged.
        if (eventIds.contains(eventId)) {
            BridgeLog.logDebug("BridgePublisher::bindEvent duplicate event, event:%s, channel: %s, container: %s, eventId: %s", eventName, channel, container, eventId);
            return false;
        }

        // Always true here, since the id was just checked to be absent.
        return eventIds.add(eventId);
    }

    /**
     * A container that was never bound, including null, gives false.
     */
    public synchronized boolean isEventBound(FrontendContainer container, String eventId) {
        HashSet<String> eventIds = containerEvents.get(container);
        if (eventIds == null) {
            return false;
        }
        return eventIds.contains(eventId);
    }

    /**
     * 解绑事件
     *
     * @param eventId 当eventId为null时解绑所有
     * @return 是否解绑成功
     */
    public synchronized boolean unbindEvent(FrontendContainer container, String eventId) {
        if (container == null) {
            BridgeLog.logDebug("BridgePublisher::unbindEvent container is null, event:%s, channel: %s", eventName, channel);
            return false;
        }

        // Stays true for unbind-all; for a single id it reports whether that id was present.
        boolean result = true;
        HashSet<String> eventIds = containerEvents.get(container);
        if (eventIds == null) {
            // 重复卸载，只提示即可
            BridgeLog.logWarn("BridgePublisher::unbindEvent duplicate unbind, event:%s, channel: %s, container: %s", eventName, channel, container);
            // Unbinding a container with no bindings counts as success.
            return true;
        }
        if (eventId == null) {
            BridgeLog.logWarn("BridgePublisher::unbindEvent unbind all event, event:%s, channel: %s, container: %s", eventName, channel, container);
            eventIds.clear();
        } else {
            result = eventIds.remove(eventId);
        }

        // An emptied container is dropped so that containerEvents.isEmpty reflects whether any
        // frontend is still listening.
        if (CollectionUtils.isEmpty(eventIds)) {
            containerEvents.remove(container);
            BridgeLog.logWarn("BridgePublisher::unbindEvent container's event is all removed, event:%s, channel: %s, container: %s", eventName, channel, container);
        }

        // 若所有的frontend都已经解绑事件，则尝试直接释放监听器
        if (containerEvents.isEmpty() && registered && callback != null) {
            BridgeLog.logWarn("BridgePublisher::unbindEvent the last container's event is all unbinding event is unregistered, event:%s, channel: %s", eventName, channel);
            // If unregistering returns false, registered stays true, so later binds skip
            // registration and keep using the attached callback.
            if (unregisterCallback(getChannel(), callback)) {
                registered = false;
                BridgeLog.logWarn("BridgePublisher::unbindEvent event is unregistered, event:%s, channel: %s", eventName, channel);
            }
        }

        BridgeLog.logWarn("BridgePublisher::unbindEvent , event:%s, channel: %s, container: %s, result: %s", eventName, channel, container, result);

        return result;
    }

    /**
     * The single callback passed to createCallback for SDK registration. Each SDK result is sent
     * once per bound (container, id) pair; for example, container A with {"e1","e2"} and B with
     * {"e3"} get three publishes.
     */
    private class EventResultDispatcher implements IProtoEventResult {
        @Override
        public void publish(JSONObject result) {
            synchronized (BridgePublisher.this) {
                // Stale containers are collected first and unbound after the loop, because
                // unbindEvent removes entries from containerEvents and doing so while iterating
                // would throw ConcurrentModificationException.
                HashSet<FrontendContainer> removeSet = new HashSet<>();

                for (Map.Entry<FrontendContainer, HashSet<String>> entry : containerEvents.entrySet()) {
                    FrontendContainer key = entry.getKey();
                    HashSet<String> value = entry.getValue();
                    // 宿主已销毁或无事件的容器需要手动移除
                    if ((key.getHostActivity() != null && !ActivityUtils.isValid(key.getHostActivity().get()))
                            || CollectionUtils.isEmpty(value)) {
                        removeSet.add(key);
                        continue;
                    }
                    for (String eventId : value) {
                        publishEvent(key.getEventPublisher(), eventId, result);
                    }
                }
                // Removing the last container here also unregisters the SDK callback through
                // unbindEvent.
                for (FrontendContainer element : removeSet) {
                    BridgeLog.logWarn("BridgePublisher::EventResultDispatcher unbind all event for container: %s", element);
                    unbindEvent(element, null);
                }
            }
        }
    }

}
