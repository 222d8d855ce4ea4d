/*
 * A process-wide registry that keeps one lifecycle observer per container id. It hands each event
 * only to the observer registered under the container id in the event's params.
 */
package com.meituan.android.mrn.event;

import com.meituan.android.mrn.event.listeners.IMRNContainerLifecycleObserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands each MRN container event to the observer set for that container, found by the event's
 * {@link MRNContainerLifecycleParams#containerId}.
 */
public final class MRNContainerLifeCycleManager {

    private static final MRNContainerLifeCycleManager INSTANCE = new MRNContainerLifeCycleManager();

    private final Map<Integer, IMRNContainerLifecycleObserver> observers = new ConcurrentHashMap<>();

    public static MRNContainerLifeCycleManager getInstance() {
        return INSTANCE;
    }

    public void register(int containerId, IMRNContainerLifecycleObserver observer) {
        // ConcurrentHashMap rejects null values, so a null observer clears the container's entry
        // instead of being stored.
        if (observer == null) {
            observers.remove(containerId);
        } else {
            // Keeps one observer per container: registering again under the same id replaces the
            // earlier one.
            observers.put(containerId, observer);
        }
    }

    public void unregister(int containerId) {
        observers.remove(containerId);
    }

    public void dispatch(MRNContainerLifecycle event, MRNContainerLifecycleParams params) {
        // Without params there is no container id to look up, so the event is dropped.
        if (params == null) {
            return;
        }
        IMRNContainerLifecycleObserver observer = observers.get(params.containerId);
        if (observer != null) {
            observer.onEvent(event, params);
        }
    }
}
