/*
 * Computes MD5 digests of a byte array through the JDK MessageDigest, either as the raw digest
 * bytes or as a lowercase hex string with two characters per byte. Both methods return null
 * instead of throwing when digest creation or hashing fails.
 */
package com.sankuai.common.utils;

import java.security.MessageDigest;

public final class MD5 {

    public static final String md5Hex(byte[] bs) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(bs);
            byte[] digestBytes = messagedigest.digest();

            int size = digestBytes.length;
            char[] charBuf = new char[size * 2];
            int offset = 0;
            for (int i = 0; i < size; i++) {
                byte b = digestBytes[i];
                // Each byte yields two hex characters, high nibble first; masking after the
                // unsigned shift drops the sign-extended bits, so byte 0xA5 gives 'a' then '5'.
                charBuf[offset++] = hexDigits[b >>> 4 & 0xf];
                charBuf[offset++] = hexDigits[b & 0xf];
            }

            return new String(charBuf);
        } catch (Exception exception) {
        }
        return null;
    }

    public static final byte[] md5Bytes(byte[] bs) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(bs);

            byte[] digestBytes = messagedigest.digest();
            return digestBytes;
        } catch (Exception exception) {
        }
        return null;
    }
}
