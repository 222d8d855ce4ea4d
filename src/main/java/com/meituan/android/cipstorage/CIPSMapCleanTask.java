package com.meituan.android.cipstorage;

import com.meituan.android.cipstorage.utils.Logger;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

/**
 * The one-touch clean's pass over the map cleaners that the ServiceLoader table names for
 * {@link ICIPMapCleaner}.
 */
final class CIPSMapCleanTask {

    private static final String TAG = "CIPSMapCleanTask";

    private CIPSMapCleanTask() {
    }

    /**
     * Runs every map cleaner and returns the bytes they reported as cleanable before cleaning.
     */
    static long oneTouchClean() {
        long total = 0;
        List<ICIPMapCleaner> cleaners = ServiceLoader.loadServices(ICIPMapCleaner.class, null);
        if (cleaners == null) {
            return 0;
        }
        for (ICIPMapCleaner cleaner : cleaners) {
            try {
                long size = cleaner.getCleanableBytes();
                cleaner.cleanMap();
                total += size;
            } catch (Throwable e) {
                Logger.getInstance().logJoined(TAG, "cleanMap failed", cleaner, e);
            }
        }
        return total;
    }
}
