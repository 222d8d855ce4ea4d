package com.sankuai.meituan.city;

import android.os.Handler;
import android.os.Looper;

/**
 * Brings location and geocoding results from worker threads back to the main thread.
 */
final class LocationPostHandler extends Handler {

    private static volatile LocationPostHandler instance;

    private LocationPostHandler() {
        super(Looper.getMainLooper());
    }

    static LocationPostHandler getInstance() {
        if (instance == null) {
            synchronized (LocationPostHandler.class) {
                if (instance == null) {
                    instance = new LocationPostHandler();
                }
            }
        }
        return instance;
    }
}
