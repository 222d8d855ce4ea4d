package com.meituan.passport.utils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

/**
 * The sign-in SDK's analytics events, written to the default channel as model views of the page
 * (or object) that reports them.
 */
public final class StatisticsUtils {

    private StatisticsUtils() {
    }

    public static void logEvent(Object page, String bid, String cid) {
        Statistics.getChannel().writeModelView(AppUtil.generatePageInfoKey(page), bid, null, cid);
    }
}
