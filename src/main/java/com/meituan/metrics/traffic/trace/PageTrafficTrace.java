package com.meituan.metrics.traffic.trace;

import android.text.TextUtils;

import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.metrics.traffic.TrafficRecord;

/**
 * The day's traffic of this process's requests per page: the page in front when each request
 * ended.
 */
public class PageTrafficTrace extends DetailTrafficTrace {
    public PageTrafficTrace() {
        super("pageDetail", "page");
    }

    @Override
    public void onTrafficIntercepted(TrafficRecord trafficRecord, int fd) {
        if (!isEnabled() || fd != 1000) {
            return;
        }
        String page = UserActionsProvider.getInstance().getCurrentPageTag();
        addRecordByKey(TextUtils.isEmpty(page) ? "unknown" : page, trafficRecord);
    }
}
