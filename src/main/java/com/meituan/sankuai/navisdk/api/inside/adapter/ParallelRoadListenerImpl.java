/*
 * Forwards each parallel-road status to every registered listener, synchronously and in
 * registration order, over a copy-on-write list so registration changes from other threads or from
 * inside a callback never disturb a dispatch in progress.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import com.meituan.sankuai.navisdk.api.inside.interfaces.IParallelRoadListener;
import com.meituan.sankuai.navisdk.api.inside.model.NaviParallelRoadStatus;

import java.util.concurrent.CopyOnWriteArrayList;

public class ParallelRoadListenerImpl implements IParallelRoadListener {
    private final CopyOnWriteArrayList<IParallelRoadListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void onParallelRoadStatus(NaviParallelRoadStatus status) {
        for (final IParallelRoadListener listener : listeners) {
            listener.onParallelRoadStatus(status);
        }
    }

    public void addListener(IParallelRoadListener listener) {
        // Null and duplicate listeners are ignored silently.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(IParallelRoadListener listener) {
        listeners.remove(listener);
    }
}
