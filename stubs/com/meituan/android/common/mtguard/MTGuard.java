// Stand-in for the security SDK (request signing and risk config), a native security engine: it has no
// signing keys here, so it signs nothing (no signature headers) and has no risk config.
package com.meituan.android.common.mtguard;

import java.util.Map;

public final class MTGuard {
    private MTGuard() {
    }

    /**
     * The signature headers for a request; null, as there is no signing engine.
     */
    public static Map<String, String> requestSignatureForBabelV4(String method, String url, String userAgent,
                                                                 String contentEncoding, String contentType, byte[] data) {
        return null;
    }

    /**
     * The risk-control config JSON; null, as there is none.
     */
    public static String getRiskConfig() {
        return null;
    }
}
