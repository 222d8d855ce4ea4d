/*
 * Works out which address families the device's up, non-loopback interfaces carry, so callers can
 * drop answers the device cannot use.
 */
package com.meituan.android.httpdns;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the HTTP DNS name services share: which address families this device can reach.
 */
abstract class HttpNameServiceBase {

    /**
     * 0: IPv4 only, 1: IPv6 only, 2: both (or nothing known).
     */
    static int getIpFamily() {
        boolean v4 = false;
        boolean v6 = false;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        v4 = true;
                    } else if (address instanceof Inet6Address && !address.isLinkLocalAddress()) {
                        v6 = true;
                    }
                }
            }
        } catch (Throwable e) {
            // A failure partway through is logged and the flags found so far decide the answer;
            // finding neither family gives 2.
            Utils.logError(e);
        }
        if (v4 && !v6) {
            return 0;
        }
        if (v6 && !v4) {
            return 1;
        }
        return 2;
    }
}
