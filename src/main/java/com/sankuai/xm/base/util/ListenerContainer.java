// The IM SDK's listener container: listeners kept by type (null for untyped, -1 for any type) in priority order, notified in that order; a sticky notification is replayed to sticky listeners that come later.
package com.sankuai.xm.base.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every map access holds the instance lock, while callbacks run outside it on copied lists, so a
 * listener may add or remove listeners during a notification.
 */
public class ListenerContainer<T> {

    /**
     * A listener added under this type hears every typed notification, after the listeners of the
     * named types, but never an untyped one.
     */
    private static final short ANY_TYPE = -1;

    /**
     * Adding and removing match listeners by identity, so an equal but distinct object counts as
     * another listener there.
     */
    private static final class Entry<T> {
        final T listener;
        final int priority;

        Entry(T listener, int priority) {
            this.listener = listener;
            this.priority = priority;
        }
    }

    // Keyed by type; the null key holds untyped listeners.
    private final Map<Short, List<Entry<T>>> listeners = new HashMap<>();
    // The last sticky notification for each type (null key: untyped).
    private final Map<Short, CollectionUtils.EachCallback<T>> stickyEvents = new HashMap<>();

    public void addListener(T listener, int priority, Short type, boolean sticky) {
        if (listener == null) {
            return;
        }
        CollectionUtils.EachCallback<T> replay;
        synchronized (this) {
            List<Entry<T>> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(type, list);
            }
            // A listener already in this type's list is ignored, its priority unchanged and with
            // no sticky replay; the same listener may still sit under other types.
            for (Entry<T> entry : list) {
                if (entry.listener == listener) {
                    return;
                }
            }
            // Inserted after every entry of equal or higher priority, so equal priorities keep
            // registration order: in [5, 3, 3] a new 3 goes to the end and a new 4 to index 1.
            int index = 0;
            while (index < list.size() && list.get(index).priority >= priority) {
                index++;
            }
            list.add(index, new Entry<>(listener, priority));
            // Only the last sticky callback stored under exactly this type is replayed, and only
            // after the lock is released.
            replay = sticky ? stickyEvents.get(type) : null;
        }
        if (replay != null) {
            replay.onEach(listener);
        }
    }

    public synchronized void removeListener(T listener) {
        removeFrom(listeners.get(null), listener);
    }

    public synchronized void removeListenerOfType(short type, T listener) {
        removeFrom(listeners.get(type), listener);
    }

    public synchronized void removeFromAllTypes(T listener) {
        for (List<Entry<T>> list : listeners.values()) {
            removeFrom(list, listener);
        }
    }

    private void removeFrom(List<Entry<T>> list, T listener) {
        if (list == null) {
            return;
        }
        // Removes every entry of this listener; emptied lists stay in the map, which is why
        // hasListeners checks emptiness rather than size of the map.
        for (Iterator<Entry<T>> it = list.iterator(); it.hasNext(); ) {
            if (it.next().listener == listener) {
                it.remove();
            }
        }
    }

    public synchronized boolean hasListeners() {
        for (List<Entry<T>> list : listeners.values()) {
            if (!list.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public synchronized void clear() {
        listeners.clear();
        // Sticky callbacks are dropped too, so listeners added afterwards get no replay.
        stickyEvents.clear();
    }

    /** Untyped listeners, highest priority first, until one onEach returns true. */
    public void notifyListeners(CollectionUtils.EachCallback<T> callback, boolean sticky) {
        List<T> snapshot;
        synchronized (this) {
            if (sticky) {
                stickyEvents.put(null, callback);
            }
            snapshot = snapshot((Short) null);
        }
        each(snapshot, callback);
    }

    /** Listeners of each of the types, and those registered for any type. */
    public void notifyListeners(CollectionUtils.EachCallback<T> callback, boolean sticky, short... types) {
        List<T> snapshot = new ArrayList<>();
        synchronized (this) {
            // Order is each type's listeners in argument order, by priority within a type, then
            // any-type listeners; a listener equal to one already collected is skipped so it hears
            // one call, and a true return stops the whole merged list.
            for (short type : types) {
                // The callback is stored under each named type, not under -1, so a later any-type
                // listener gets no replay from it.
                if (sticky) {
                    stickyEvents.put(type, callback);
                }
                for (T listener : snapshot(type)) {
                    if (!snapshot.contains(listener)) {
                        snapshot.add(listener);
                    }
                }
            }
            for (T listener : snapshot(ANY_TYPE)) {
                if (!snapshot.contains(listener)) {
                    snapshot.add(listener);
                }
            }
        }
        each(snapshot, callback);
    }

    /** Only the untyped listener of highest priority. */
    public void notifyExclusive(CollectionUtils.EachCallback<T> callback, boolean sticky) {
        T first;
        synchronized (this) {
            // Stored even when no listener exists, so a sticky untyped listener added later still
            // hears it.
            if (sticky) {
                stickyEvents.put(null, callback);
            }
            List<T> snapshot = snapshot((Short) null);
            first = snapshot.isEmpty() ? null : snapshot.get(0);
        }
        if (first != null) {
            // The return value of onEach is ignored here.
            callback.onEach(first);
        }
    }

    private List<T> snapshot(Short type) {
        List<T> result = new ArrayList<>();
        List<Entry<T>> list = listeners.get(type);
        if (list != null) {
            for (Entry<T> entry : list) {
                result.add(entry.listener);
            }
        }
        return result;
    }

    private void each(List<T> snapshot, CollectionUtils.EachCallback<T> callback) {
        for (T listener : snapshot) {
            if (callback.onEach(listener)) {
                break;
            }
        }
    }
}
