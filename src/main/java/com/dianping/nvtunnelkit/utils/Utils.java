/*
 * Static helpers for JSON payloads, socket host strings, string hashing, Fibonacci numbers and a
 * monotonic millisecond clock; the private constructor blocks instantiation.
 */
package com.dianping.nvtunnelkit.utils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class Utils {

    private Utils() {
    }

    /**
     * An empty source yields an empty string; otherwise the JSON has key f with the fixed value
     * ab, then key d, in insertion order.
     */
    public static String toPayloadJson(String source, String data) {
        if (StringUtils.isEmpty(source)) {
            return "";
        }
        Map<String, String> map = new LinkedHashMap<>();
        map.put("f", "ab");
        map.put("d", data);
        return new JSONObject(map).toString();
    }

    public static String getHostAddress(SocketAddress address) {
        // Stays empty for non-Inet addresses, or when getAddress returns null as it does for an
        // unresolved address.
        String hostAddress = "";
        if (address instanceof InetSocketAddress) {
            InetAddress inetAddress = ((InetSocketAddress) address).getAddress();
            if (inetAddress != null) {
                hostAddress = inetAddress.getHostAddress();
            }
        }
        return hostAddress;
    }

    /**
     * 以 131 为基数的字符串哈希，结果为非负数；空串返回 1000
     */
    public static int stringHash(String str) {
        if (StringUtils.isEmpty(str)) {
            return 1000;
        }
        // Long arithmetic wraps on long strings and the mask keeps the low 31 bits; for "ab" the
        // result is 97*131+98 = 12805.
        long hash = 0L;
        for (int i = 0; i < str.length(); i++) {
            hash = hash * 131L + str.charAt(i);
        }
        return (int) (hash & 0x7fffffffL);
    }

    public static int fibonacci(int index) {
        if (index <= 0) {
            return 0;
        } else if (index == 1) {
            return 1;
        } else if (index == 2) {
            return 1;
        } else {
            // For example fibonacci(5) = fibonacci(4) + fibonacci(3) = 3 + 2 = 5.
            return fibonacci(index - 1) + fibonacci(index - 2);
        }
    }

    public static long currentMillis() {
        // Derived from nanoTime, so it only measures elapsed time and has no relation to
        // wall-clock time.
        return System.nanoTime() / 1000000L;
    }
}
