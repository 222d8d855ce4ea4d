/*
 * encrypt packs the bytes into little-endian ints plus a trailing length word, runs the rounds
 * over all the words, and unpacks every word. decrypt packs the cipher text without adding a word,
 * reverses the rounds, then uses the recovered length to cut off the padding; it gives null when
 * that length does not fit. Both return empty input unchanged.
 */
package com.meituan.android.yoda.xxtea;

import java.nio.charset.StandardCharsets;

/**
 * The XXTEA block cipher (corrected block TEA) that names this package: the verify pages' hints
 * (NineDiagramEncryption) and traces (TraceEncryption) travel under it, keyed by the verification's
 * request code. The key is the code's UTF-8 bytes, cut or zero-padded to 16; the data carries its
 * length in its last word.
 */
final class XXTEA {
    private static final int DELTA = 0x9E3779B9;

    private XXTEA() {
    }

    static byte[] encrypt(byte[] data, String key) {
        if (data.length == 0) {
            return data;
        }
        // For example, 5 plaintext bytes pack into 2 words plus a length word holding 5, so 12
        // bytes of cipher text come out.
        return toBytes(encrypt(toInts(data, true), toInts(fixKey(key), false)), false);
    }

    static byte[] decrypt(byte[] data, String key) {
        if (data.length == 0) {
            return data;
        }
        return toBytes(decrypt(toInts(data, false), toInts(fixKey(key), false)), true);
    }

    /**
     * The precedence reads as ((z>>>5 ^ y<<2) + (y>>>3 ^ z<<4)) ^ ((sum ^ y) + (k[(p&3) ^ e] ^
     * z)).
     */
    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        // Fewer than two words are returned unchanged.
        if (n < 1) {
            return v;
        }
        int z = v[n];
        int y;
        int sum = 0;
        // The round count falls as the data grows: 2 words give 6 + 26 = 32 rounds, and 4 words
        // give 6 + 13 = 19.
        for (int q = 6 + 52 / (n + 1); q > 0; q--) {
            sum += DELTA;
            int e = sum >>> 2 & 3;
            int p;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            // The last word wraps around and mixes with the first word; p equals n here after the
            // loop.
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        int z;
        int y = v[0];
        // Starts from the sum that encryption ended on, overflow included; subtracting DELTA
        // reaches 0 after exactly the same number of rounds.
        int sum = (6 + 52 / (n + 1)) * DELTA;
        while (sum != 0) {
            int e = sum >>> 2 & 3;
            int p;
            // Undoes the forward pass in reverse order; p ends at 0 for the wrap-around step.
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
        return v;
    }

    private static byte[] fixKey(String key) {
        byte[] fixed = new byte[16];
        byte[] bytes = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        // Only the first 16 UTF-8 bytes count, so keys that agree in those bytes act as the same
        // key.
        System.arraycopy(bytes, 0, fixed, 0, Math.min(bytes.length, 16));
        return fixed;
    }

    private static int[] toInts(byte[] data, boolean withLength) {
        // Rounds the byte count up to whole words; for example, 5 bytes need 2 words.
        int n = (data.length & 3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1;
        int[] result = new int[withLength ? n + 1 : n];
        if (withLength) {
            result[n] = data.length;
        }
        for (int i = 0; i < data.length; i++) {
            // Byte i goes to bits 8*(i%4) of word i/4; masking with 0xff keeps a negative byte's
            // sign bits out.
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toBytes(int[] data, boolean withLength) {
        int n = data.length << 2;
        if (withLength) {
            int m = data[data.length - 1];
            n -= 4;
            // Accepts only a length that ends inside the last data word: with 2 data words (n =
            // 8), only lengths 5 to 8 pass, and any other value gives null.
            if (m < n - 3 || m > n) {
                return null;
            }
            n = m;
        }
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
