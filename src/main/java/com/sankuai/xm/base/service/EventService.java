/*
 * Keeps listeners by event class and then by a short channel, where -1 stands for every channel.
 * ofEvent gives an Observable on -1 and withChannel narrows it to one channel. subscribe files a
 * listener into the nested maps. publish looks up the event's own runtime class and calls the
 * listeners of the given channel and of -1. The maps are concurrent and the lists copy-on-write,
 * so a publish can walk them while another thread subscribes or unsubscribes.
 */
package com.sankuai.xm.base.service;

import com.sankuai.xm.base.callback.OnEventListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's event bus: listeners subscribe to an event type, on one channel or (-1) on all, and
 * hear each event published there.
 */
public class EventService {
    private final Map<Class<?>, Map<Short, List<OnEventListener<?>>>> listeners = new ConcurrentHashMap<>();

    public <T> Observable<T> ofEvent(Class<T> eventClass) {
        return new Observable<>(eventClass, (short) -1);
    }

    /** Hands the event to its type's listeners on that channel and on all channels. */
    @SuppressWarnings("unchecked")
    public <T> void publish(short channel, T event) {
        // Lookup is by the exact runtime class, so a listener subscribed to a supertype of the
        // event does not hear it.
        Map<Short, List<OnEventListener<?>>> byChannel = listeners.get(event.getClass());
        if (byChannel == null) {
            return;
        }
        for (Map.Entry<Short, List<OnEventListener<?>>> entry : byChannel.entrySet()) {
            // For publish(5, e), the listeners on 5 and on -1 are called and those on 3 are not; a
            // listener subscribed on both 5 and -1 is called twice.
            if (entry.getKey() == -1 || entry.getKey() == channel) {
                for (OnEventListener<?> listener : entry.getValue()) {
                    ((OnEventListener<T>) listener).onEvent(event);
                }
            }
        }
    }

    public class Observable<T> {
        private final Class<T> eventClass;
        private final short channel;

        Observable(Class<T> eventClass, short channel) {
            this.eventClass = eventClass;
            this.channel = channel;
        }

        public Observable<T> withChannel(short channel) {
            return new Observable<>(eventClass, channel);
        }

        public void subscribe(OnEventListener<T> listener) {
            // The lock keeps two first subscribers of one class or channel from each creating a
            // map or list and losing one of them.
            synchronized (listeners) {
                Map<Short, List<OnEventListener<?>>> byChannel = listeners.get(eventClass);
                if (byChannel == null) {
                    byChannel = new ConcurrentHashMap<>();
                    listeners.put(eventClass, byChannel);
                }
                List<OnEventListener<?>> list = byChannel.get(channel);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    byChannel.put(channel, list);
                }
                // The same listener subscribed twice on one channel is stored, and so called,
                // once.
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
        }

        /** Removes the listener from every channel of this event type. */
        public void unsubscribe(OnEventListener<T> listener) {
            // Removal ignores this Observable's channel, so the listener leaves every channel of
            // the event class.
            Map<Short, List<OnEventListener<?>>> byChannel = listeners.get(eventClass);
            if (byChannel != null) {
                for (List<OnEventListener<?>> list : byChannel.values()) {
                    list.remove(listener);
                }
            }
        }
    }
}
