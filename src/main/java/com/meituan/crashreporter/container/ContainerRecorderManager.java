/*
 * Keeps one ContainerRecorder per key string, creating each on first request and holding it for as
 * long as the manager lives. Both creation and reading take this object's lock, which crash
 * callbacks share when they copy the recorders.
 */
package com.meituan.crashreporter.container;

import java.util.Collection;
import java.util.HashMap;

public final class ContainerRecorderManager {

    private static final ContainerRecorderManager instance = new ContainerRecorderManager();

    private HashMap<String, ContainerRecorder> recorders = new HashMap<String, ContainerRecorder>(8);

    public synchronized ContainerRecorder getRecorder(String str) {
        ContainerRecorder containerRecorder = recorders.get(str);
        if (containerRecorder == null) {
            containerRecorder = new ContainerRecorder(str);
            recorders.put(str, containerRecorder);
        }
        return containerRecorder;
    }

    synchronized Collection<ContainerRecorder> getRecorders() {
        // Returns the map's live values view, not a copy, so callers must copy it while holding
        // this lock before iterating.
        return recorders.values();
    }

    public static ContainerRecorderManager getInstance() {
        return instance;
    }

}
