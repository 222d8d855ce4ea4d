package com.sankuai.meituan.mapfoundation.security;

import java.nio.charset.StandardCharsets;

/** Keys for the foundation's request encryption. */
public final class BaseEncryptUtils {

    private BaseEncryptUtils() {
    }

    /** A 16-character AES key made from the map key: the first half of its MD5 in hex. */
    public static String deriveKey(String mapKey) {
        return HashUtils.hash(mapKey.getBytes(StandardCharsets.UTF_8), "MD5", "", false).substring(0, 16);
    }
}
