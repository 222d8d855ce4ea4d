/*
 * Keeps a weakly held set of lifecycle listeners together with the current started and destroyed
 * state, and forwards start, stop and destroy events to every registered listener. A listener
 * added late is told the current state at once, so it never waits for the next event. Destroyed
 * takes priority over started when that state is replayed.
 */
package com.meituan.android.privacy.locate.lifecycle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Lifecycle implementation that tracks and notifies {@link LifecycleListener}s of lifecycle events.
 */
public class ActivityFragmentLifecycle implements Lifecycle {
    /**
     * Listeners are held through a WeakHashMap, so registering one does not keep it alive; once a
     * listener is garbage collected it drops out of the set without a remove call.
     */
    private final Set<LifecycleListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private boolean isStarted;
    /**
     * This flag is set by onDestroy and never cleared, so after destruction every new listener is
     * sent onDestroy.
     */
    private boolean isDestroyed;

    /**
     * Takes a snapshot of the collection, so callbacks can add or remove listeners while the
     * snapshot is being iterated.
     */
    public static <T> List<T> copyToList(Collection<T> original) {
        List<T> target = new ArrayList<T>(original.size());
        for (T t : original) {
            target.add(t);
        }
        return target;
    }

    @Override
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
        // Replays the current state. For example, a listener added after onStart but before any
        // onStop gets onStart, and one added before any event gets onStop.
        if (isDestroyed) {
            listener.onDestroy();
        } else if (isStarted) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    public void onDestroy() {
        isDestroyed = true;
        for (LifecycleListener lifecycleListener : copyToList(listeners)) {
            lifecycleListener.onDestroy();
        }
    }

    public void onStart() {
        isStarted = true;
        for (LifecycleListener lifecycleListener : copyToList(listeners)) {
            lifecycleListener.onStart();
        }
    }

    public void onStop() {
        isStarted = false;
        for (LifecycleListener lifecycleListener : copyToList(listeners)) {
            lifecycleListener.onStop();
        }
    }
}
