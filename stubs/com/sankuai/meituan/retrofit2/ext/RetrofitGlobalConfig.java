// Stand-in for the network library's global switches: Brotli decoding (off unless turned on), its
// error budget and the hosts it applies to.
package com.sankuai.meituan.retrofit2.ext;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class RetrofitGlobalConfig {

    public static final AtomicInteger brotliExceptionCount = new AtomicInteger();

    private static volatile boolean brotliEnabled;
    private static volatile int brotliExceptionThreshold = 3;
    private static volatile Set<String> brotliHosts = Collections.emptySet();

    private RetrofitGlobalConfig() {
    }

    public static boolean isBrotliEnabled() {
        return brotliEnabled;
    }

    public static void setBrotliEnabled(boolean enabled) {
        brotliEnabled = enabled;
    }

    public static int getBrotliExceptionThreshold() {
        return brotliExceptionThreshold;
    }

    public static void setBrotliExceptionThreshold(int threshold) {
        brotliExceptionThreshold = threshold;
    }

    /**
     * host+path entries Brotli may be used for; "*" means every request.
     */
    public static Set<String> getBrotliHosts() {
        return brotliHosts;
    }

    public static void setBrotliHosts(Set<String> hosts) {
        brotliHosts = hosts == null ? Collections.<String>emptySet() : new HashSet<>(hosts);
    }
}
