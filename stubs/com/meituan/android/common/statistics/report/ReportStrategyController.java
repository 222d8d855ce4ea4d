// Stand-in for the analytics SDK's report strategy, which batches events for its event server: with no
// server here nothing is batched, so there are no report counters to save.
package com.meituan.android.common.statistics.report;

import android.content.Context;

public final class ReportStrategyController {

    private ReportStrategyController() {
    }

    public static void saveCounterToCache(Context context) {
    }
}
