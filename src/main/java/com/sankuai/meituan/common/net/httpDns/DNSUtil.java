/*
 * Resolves a host name to all of its IP address strings, using the platform resolver.
 */
package com.sankuai.meituan.common.net.httpDns;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class DNSUtil {
    public static List<String> resolveHost(String hostname) {
        // A null or empty name returns null without a lookup.
        if (TextUtils.isEmpty(hostname)) {
            return null;
        }

        try {
            List<String> ips = new ArrayList<String>();

            // Blocks until resolution finishes. An unknown host makes the method return null
            // instead of throwing.
            InetAddress[] inetAddrs = InetAddress.getAllByName(hostname);
            for (InetAddress a : inetAddrs) {
                String s = a.getHostAddress();
                // Addresses whose text form is empty are left out of the list.
                if (!TextUtils.isEmpty(s))
                    ips.add(s);
            }

            return ips;
        } catch (UnknownHostException ex) {
            return null;
        }
    }
}
