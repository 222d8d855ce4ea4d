/*
 * Computes an HMAC-SHA1 over data with key, both taken as UTF-8 bytes, returning the raw 20-byte
 * MAC and letting any crypto or encoding exception propagate to the caller.
 */
package com.meituan.android.mss.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMacUtils {

    private static final String ALGORITHM_HMAC_SHA1 = "HmacSHA1";
    private static final String CHARSET_UTF8 = "UTF-8";

    public static byte[] hmacSha1(String data, String key) throws Exception {
        byte[] keyBytes = key.getBytes(CHARSET_UTF8);
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, ALGORITHM_HMAC_SHA1);
        Mac mac = Mac.getInstance(ALGORITHM_HMAC_SHA1);
        mac.init(secretKey);
        byte[] text = data.getBytes(CHARSET_UTF8);
        return mac.doFinal(text);
    }
}
