package com.sankuai.xm.base.util.net;

/**
 * Default HTTP timeouts for a request that sets none: longer on a mobile network than on wifi.
 */
public class HttpTimeSelector {
    private final boolean mobile = NetMonitor.getNetType() == NetMonitor.NET_MOBILE;

    public int getConnectTimeout() {
        return mobile ? 15 * 1000 : 10 * 1000;
    }

    public int getReadTimeout() {
        return mobile ? 20 * 1000 : 15 * 1000;
    }
}
