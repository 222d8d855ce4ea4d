package com.meituan.android.loader.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of each module by name: 2 once its downloaded copy passed the checks against the list.
 */
public class DynLoaderState {
    private static final Map<String, Integer> states = new ConcurrentHashMap<>();

    public static void setState(String name, int state, int type) {
        if (name != null) {
            states.put(type + ":" + name, state);
        }
    }

    public static int getState(String name, int type) {
        Integer state = name == null ? null : states.get(type + ":" + name);
        return state == null ? 0 : state;
    }
}
