package com.meituan.android.httpdns;

import java.net.InetAddress;
import java.util.List;

/**
 * The listener used when the app registers none: a resolved name is logged.
 */
public class DefaultHttpDnsListener implements IDnsListener {

    @Override
    public void onResolved(String hostname, List<InetAddress> addresses, boolean fromHttpDns) {
        Logger.DEFAULT_LOGGER.log("resolved " + hostname + " -> " + addresses + (fromHttpDns ? " (http dns)" : ""));
    }
}
