// Stand-in for the security SDK's request signer ("candy"), a native security engine: it has no keys
// here, so it signs nothing and every call answers null (the caller then sends the request unsigned).
package com.meituan.android.common.candy;

import android.content.Context;

import java.net.URI;
import java.util.Map;

public final class CandyUtils {
    private CandyUtils() {
    }

    public static URI candyProcessorPost(Context context, URI uri, byte[] data, String userAgent, String contentType,
                                         Map<String, String> content, Map<String, String> headers) {
        return null;
    }

    public static URI candyProcessorGet(Context context, URI uri, String userAgent, String contentType,
                                        Map<String, String> content) {
        return null;
    }

    public static URI candyProcessorOther(Context context, URI uri, byte[] data, String userAgent, String contentType,
                                          Map<String, String> content, String method, Map<String, String> headers) {
        return null;
    }

    /** Signs with the given signing version; no keys here either, so null. */
    public static URI candyProcessorPost(Context context, URI uri, byte[] data, String userAgent, String contentType,
                                         Map<String, String> content, Map<String, String> headers,
                                         CandyVersion version, Map<String, String> extra) {
        return null;
    }

    public static URI candyProcessorGet(Context context, URI uri, String userAgent, String contentType,
                                        Map<String, String> content, CandyVersion version, Map<String, String> extra) {
        return null;
    }

    public static URI candyProcessorOther(Context context, URI uri, byte[] data, String userAgent, String contentType,
                                          Map<String, String> content, String method, Map<String, String> headers,
                                          CandyVersion version, Map<String, String> extra) {
        return null;
    }
}
