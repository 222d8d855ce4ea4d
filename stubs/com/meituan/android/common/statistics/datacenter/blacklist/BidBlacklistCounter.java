// Stand-in for the statistics SDK's count of events dropped by the bid blacklist: the blacklist comes from the statistics config server, absent here, so no bid is blacklisted and no event is counted.
package com.meituan.android.common.statistics.datacenter.blacklist;

import java.util.Collections;
import java.util.Map;

public final class BidBlacklistCounter {

    private static final BidBlacklistCounter INSTANCE = new BidBlacklistCounter();

    private BidBlacklistCounter() {
    }

    public static BidBlacklistCounter getInstance() {
        return INSTANCE;
    }

    /**
     * Dropped events by bid.
     */
    public Map<String, Integer> getCounts() {
        return Collections.emptyMap();
    }
}
