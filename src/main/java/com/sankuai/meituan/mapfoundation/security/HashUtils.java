package com.sankuai.meituan.mapfoundation.security;

import java.security.MessageDigest;

/** Digests as hex text. */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * The digest of the bytes under the algorithm ("SHA1", "MD5"), each byte as two hex digits,
     * joined by the separator, upper case when asked; "" when the algorithm is unknown.
     */
    public static String hash(byte[] data, String algorithm, String separator, boolean upperCase) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0 && separator != null) {
                    sb.append(separator);
                }
                sb.append(String.format(upperCase ? "%02X" : "%02x", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
