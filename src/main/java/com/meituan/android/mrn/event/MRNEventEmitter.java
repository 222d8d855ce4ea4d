package com.meituan.android.mrn.event;

import com.meituan.android.mrn.event.listeners.IMRNContainerListener;
import com.meituan.android.mrn.utils.event.IEvent;
import com.meituan.android.mrn.utils.event.ISyncReceiveConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * MRN's event bus for container events. A listener hears either one bundle's containers (added
 * under that bundle's event, getBundleEvent) or every container (a global listener). A listener
 * that is an ISyncReceiveConfig hears its sync events on the emitting thread before the emitter
 * goes on; every other delivery runs later on the bus's own thread.
 */
public class MRNEventEmitter {

    public static final MRNEventEmitter INSTANCE = new MRNEventEmitter();

    private final Map<String, List<Object>> bundleListeners = new ConcurrentHashMap<>();
    private final List<Object> globalListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor();

    /** The event under which a bundle's listeners of the given kind (e.g. "MRNContainerListener") are kept. */
    public static IEvent getBundleEvent(final String bundleName, final String listenerName) {
        final String name = bundleName + "/" + listenerName;
        return new IEvent() {
            @Override
            public String getName() {
                return name;
            }
        };
    }

    public void addListener(IEvent bundleEvent, Object listener) {
        if (bundleEvent == null || listener == null) {
            return;
        }
        List<Object> listeners;
        synchronized (bundleListeners) {
            listeners = bundleListeners.get(bundleEvent.getName());
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                bundleListeners.put(bundleEvent.getName(), listeners);
            }
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IEvent bundleEvent, Object listener) {
        if (bundleEvent == null) {
            return;
        }
        List<Object> listeners = bundleListeners.get(bundleEvent.getName());
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void addGlobalListener(Object listener) {
        if (listener != null && !globalListeners.contains(listener)) {
            globalListeners.add(listener);
        }
    }

    public void removeGlobalListener(Object listener) {
        globalListeners.remove(listener);
    }

    /** Tells the bundle's container listeners and the global ones that a container is about to be created. */
    public void emitContainerWillCreate(final IMRNContainerListener.WillCreateEventObject eventObject) {
        List<Object> targets = new ArrayList<>(globalListeners);
        List<Object> listeners = eventObject.getBundleName() == null ? null
                : bundleListeners.get(getBundleEvent(eventObject.getBundleName(), "MRNContainerListener").getName());
        if (listeners != null) {
            targets.addAll(listeners);
        }
        for (Object target : targets) {
            if (!(target instanceof IMRNContainerListener)) {
                continue;
            }
            final IMRNContainerListener listener = (IMRNContainerListener) target;
            if (isSync(target, IMRNContainerListener.WILL_CREATE_EVENT)) {
                listener.onContainerWillCreate(eventObject);
            } else {
                asyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onContainerWillCreate(eventObject);
                    }
                });
            }
        }
    }

    private static boolean isSync(Object listener, IEvent event) {
        if (!(listener instanceof ISyncReceiveConfig)) {
            return false;
        }
        java.util.Collection<IEvent> syncEvents = ((ISyncReceiveConfig) listener).getSyncEvents();
        return syncEvents != null && syncEvents.contains(event);
    }
}
