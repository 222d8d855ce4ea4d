// Stand-in for the analytics SDK's mode cache: the init and config modes it started in (the defaults, 0).
package com.meituan.android.common.statistics.cache;

import android.content.Context;

public final class StatisticsModeCache {

    private static final StatisticsModeCache INSTANCE = new StatisticsModeCache();

    public static StatisticsModeCache getInstance(Context context) {
        return INSTANCE;
    }

    public int getInitMode() {
        return 0;
    }

    public int getConfigMode() {
        return 0;
    }
}
