// Stand-in for the Landi POS device SDK's (eptapi) table of listeners registered with the device service.
package com.landicorp.android.eptapi.service;

import java.util.HashMap;
import java.util.Map;

public final class ServiceVariable {
    private static final Map<Integer, Object> listeners = new HashMap<>();
    private static int nextId = 1;

    private ServiceVariable() {
    }

    /** The listener's id, never 0 (0 stands for none). */
    public static synchronized int register(Object listener) {
        int id = nextId++;
        listeners.put(id, listener);
        return id;
    }

    /** The id while it is registered, else null. */
    public static synchronized Integer get(int id) {
        return listeners.containsKey(id) ? id : null;
    }

    /** Unregisters the id; gives it back if it was registered, else null. */
    public static synchronized Integer remove(int id) {
        return listeners.remove(id) != null ? id : null;
    }
}
