/*
 * Derives a filename-style key from a URL: the MD5 digest of the URL's bytes in the default
 * charset is read as a signed BigInteger, made non-negative with abs(), and written as base-36
 * digits and letters.
 */
package com.meituan.banma.base.common.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator {
    private static final String algorithm = "MD5";
    private static final int radix = 36;

    private byte[] digest(byte[] data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance(algorithm);
            md5.update(data);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String generate(String url) {
        return new BigInteger(digest(url.getBytes())).abs().toString(36);
    }
}
