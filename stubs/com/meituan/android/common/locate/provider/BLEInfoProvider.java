// Stand-in for the locating SDK's Bluetooth LE scanner (a device): keeps whether scanning is on.
package com.meituan.android.common.locate.provider;

import android.content.Context;

public final class BLEInfoProvider {

    private static volatile BLEInfoProvider sInstance;
    private volatile boolean scanning;

    private BLEInfoProvider() {
    }

    public static BLEInfoProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BLEInfoProvider.class) {
                if (sInstance == null) {
                    sInstance = new BLEInfoProvider();
                }
            }
        }
        return sInstance;
    }

    public void start() {
        scanning = true;
    }

    public void stop() {
        scanning = false;
    }
}
