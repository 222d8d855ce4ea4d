/*
 * Computes lowercase hex MD5 digests of strings and files and compares digest strings. getFileMd5
 * memory-maps the whole file for hashing, checkFileMd5 checks its inputs before calling it, and
 * equalsMd5 tolerates one missing leading zero on either side. Failures are logged and come back
 * as null or false rather than as exceptions.
 */
package com.sankuai.saas.common.util.security;

import android.text.TextUtils;

import com.sankuai.saas.common.util.log.SaLogger;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtils {

    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private DigestUtils() {
        throw new IllegalStateException("shouldn't init instance");
    }

    /**
     * Splits the byte into high and low nibbles. Masking with 240 before the shift avoids sign
     * extension, so byte 0xA5 appends "a" and then "5".
     */
    private static void appendHexByte(byte bt, StringBuffer stringbuffer) {
        char char2 = HEX_DIGITS[(bt & 240) >> 4];
        char char3 = HEX_DIGITS[bt & 15];
        stringbuffer.append(char2);
        stringbuffer.append(char3);
    }

    private static String toHex(byte[] bytes, int offset, int byteCount) {
        StringBuffer stringbuffer = new StringBuffer(byteCount * 2);

        for (int i = offset; i < offset + byteCount; ++i) {
            appendHexByte(bytes[i], stringbuffer);
        }

        return stringbuffer.toString();
    }


    public static String getFileMd5(File file) {
        String hashString = null;
        try (FileInputStream in = new FileInputStream(file)) {

            // Maps the file read-only from offset 0 to its current length. An I/O failure or a
            // size change between length() and map lands in the catch and yields null.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0,
                    file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            byte[] bytes = md5.digest();
            StringBuilder hash = new StringBuilder();
            for (byte b : bytes) {
                // toHexString drops leading zeros, so byte 0x0A gives "a"; padding makes it "0a"
                // and keeps every byte at two characters.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                hash.append(hex);
            }
            hashString = hash.toString();
        } catch (Exception e) {
            SaLogger.warnWithThrowable("DigestUtils", "getFileMd5 exception", e);
        }
        return hashString;
    }


    public static String getStringMd5(String str) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            SaLogger.warnWithThrowable("DigestUtils", "getStringMD5 exception", e);
        }
        if (md5 == null) {
            return null;
        }
        // Uses the platform default charset. Only the digest lookup is caught, so a null str
        // throws NullPointerException here.
        md5.update(str.getBytes());
        return bytesToHex(md5.digest());
    }


    public static boolean checkFileMd5(String correctMd5, File file) {
        if (file == null) {
            return false;
        }
        if (TextUtils.isEmpty(correctMd5)) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        String md5 = getFileMd5(file);
        // If the read failed, the digest is null and equalsMd5 returns false.
        if (equalsMd5(correctMd5, md5)) {
            return true;
        }
        return false;
    }


    public static boolean equalsMd5(String correctMd5, String fileMd5) {
        if (correctMd5 == null || "".equals(correctMd5)) {
            return false;
        }

        if (fileMd5 == null || "".equals(fileMd5)) {
            return false;
        }

        // When the lengths are equal, only an exact, case-sensitive match counts.
        if (correctMd5.length() == fileMd5.length()) {
            if (correctMd5.equals(fileMd5)) {
                return true;
            } else {
                return false;
            }
        } else {
            // Otherwise a single "0" is prepended to each side in turn, so "abc" matches "0abc";
            // only a difference of exactly one leading zero is accepted.
            String a = "0" + correctMd5;
            String b = "0" + fileMd5;
            if (a.equals(fileMd5) || correctMd5.equals(b)) {
                return true;
            } else {
                return false;
            }
        }
    }


    private static String bytesToHex(byte[] bytes) {
        return toHex(bytes, 0, bytes.length);
    }

}
