// Stand-in for the security SDK's URL signer (a native signing engine): there are no signing keys here, so it signs
// nothing; every call answers null and the interceptors send the request unsigned.
package com.meituan.android.common.mtguard.wtscore.plugin.sign.core;

import android.content.Context;

import java.net.URI;
import java.util.Map;

public final class UrlSigner {
    private UrlSigner() {
    }

    /**
     * Signs a request with a body; null, as there is no signing engine.
     */
    public static URI signUrl(Context context, URI uri, byte[] body, String userAgent, String contentType,
                              Map<String, String> extraHeaders, Map<String, String> headers) {
        return null;
    }

    /**
     * Signs a request without a body; null, as there is no signing engine.
     */
    public static URI signUrl(Context context, URI uri, String userAgent, String contentType,
                              Map<String, String> extraHeaders, Map<String, String> headers) {
        return null;
    }

    /**
     * Signs a request of another method; null, as there is no signing engine.
     */
    public static URI signUrl(Context context, URI uri, byte[] body, String userAgent, String contentType,
                              Map<String, String> extraHeaders, String method, Map<String, String> headers) {
        return null;
    }
}
