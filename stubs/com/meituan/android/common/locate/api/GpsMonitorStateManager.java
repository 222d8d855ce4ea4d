// Stand-in for the locating SDK's GPS monitor switch: which businesses currently want GPS status watched.
package com.meituan.android.common.locate.api;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GpsMonitorStateManager {
    private static final GpsMonitorStateManager INSTANCE = new GpsMonitorStateManager();
    private final Set<String> businesses = Collections.synchronizedSet(new HashSet<String>());

    public static GpsMonitorStateManager getInstance() {
        return INSTANCE;
    }

    public void setGpsMonitorState(String business, boolean on) {
        if (on) {
            businesses.add(business);
        } else {
            businesses.remove(business);
        }
    }

    /**
     * True while any business wants GPS status watched.
     */
    public boolean isGpsMonitorOn() {
        return !businesses.isEmpty();
    }
}
