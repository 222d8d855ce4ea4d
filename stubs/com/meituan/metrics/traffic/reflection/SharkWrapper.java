// Stand-in for the metrics SDK's traffic-measuring wrapper of the long-connection network builder: no traffic is measured, the builder is left as it is.
package com.meituan.metrics.traffic.reflection;

import com.dianping.nvnetwork.NVDefaultNetworkService;

public final class SharkWrapper {

    private SharkWrapper() {
    }

    public static void wrap(NVDefaultNetworkService.Builder builder) {
    }
}
