/*
 * Returns a text's MD5 digest as 32 lower-case hex characters, falling back to the decimal
 * String.hashCode when MD5 is unavailable.
 */
package com.sankuai.xm.base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The IM SDK's hash helper: a text's MD5 as lower-case hex.
 */
public class HashUtils {
    public static String hash(String text) {
        try {
            // Null is digested as the empty string.
            byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps a byte like -1 as ff.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text == null ? 0 : text.hashCode());
        }
    }
}
