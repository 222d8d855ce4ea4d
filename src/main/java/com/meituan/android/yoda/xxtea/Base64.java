package com.meituan.android.yoda.xxtea;

/**
 * Base64 (standard alphabet, padded) for the SDK's encoded behaviour data.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getDecoder().decode(data);
    }
}
