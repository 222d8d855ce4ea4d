package com.meituan.android.yoda.xxtea;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Seals a verify page's trace for the verification server under XXTEA, keyed by the request
 * code, as Base64 text.
 */
public final class TraceEncryption {
    private TraceEncryption() {
    }

    public static String encrypt(String data, String key) {
        return Base64.encodeToString(XXTEA.encrypt(data.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }
}
