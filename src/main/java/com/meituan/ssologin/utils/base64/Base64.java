/*
 * Encodes three bytes at a time into four characters, and decodes by shifting each character's six
 * bits into an int buffer, taking a byte whenever eight bits have gathered; the instance methods
 * wrap the two static ones for the encoder and decoder interfaces.
 */
package com.meituan.ssologin.utils.base64;

/**
 * Base64 (RFC 4648, standard alphabet, '=' padding, no line breaks) for the SDK's own encryption
 * helpers, independent of the platform's codec.
 */
public class Base64 implements BinaryEncoder, BinaryDecoder {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Maps an ASCII code to its six-bit value, or -1 outside the alphabet; it is filled once in
     * the static block.
     */
    private static final int[] VALUES = new int[128];

    static {
        for (int i = 0; i < VALUES.length; i++) {
            VALUES[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length; i++) {
            VALUES[ALPHABET[i]] = i;
        }
    }

    public static String encodeBase64String(byte[] data) {
        if (data == null) {
            return null;
        }
        // Four characters per started group of three bytes; 5 bytes gives (5+2)/3*4 = 8.
        StringBuilder out = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            // Missing tail bytes count as zero so the shifts still work; the padding below hides
            // their output.
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            out.append(ALPHABET[b0 >> 2]);
            out.append(ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)]);
            // A short last group gets '=' instead; "ab" encodes to YWI= and "a" to YQ==.
            out.append(i + 1 < data.length ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : '=');
            out.append(i + 2 < data.length ? ALPHABET[b2 & 0x3f] : '=');
        }
        return out.toString();
    }

    /** Decodes, skipping characters outside the alphabet (line breaks, spaces) and stopping at '='. */
    public static byte[] decodeBase64(byte[] data) {
        if (data == null) {
            return null;
        }
        // Each kept character gives six bits, so length*3/4 bounds the output; the excess is
        // trimmed at the end.
        byte[] out = new byte[data.length * 3 / 4];
        int length = 0;
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            if (b == '=') {
                break;
            }
            // Negative (non-ASCII) bytes and characters without a value are skipped rather than
            // failing.
            int value = b >= 0 && b < VALUES.length ? VALUES[b] : -1;
            if (value < 0) {
                continue;
            }
            // High bits fall off the int as it keeps shifting, which is harmless because only the
            // eight bits above bits are read.
            buffer = (buffer << 6) | value;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out[length++] = (byte) (buffer >> bits);
            }
        }
        byte[] result = new byte[length];
        System.arraycopy(out, 0, result, 0, length);
        return result;
    }

    @Override
    public byte[] encodeBytes(byte[] bytes) {
        String encoded = encodeBase64String(bytes);
        return encoded == null ? null : encoded.getBytes(java.nio.charset.Charset.forName("US-ASCII"));
    }

    @Override
    public byte[] decodeBytes(byte[] bytes) {
        return decodeBase64(bytes);
    }

    @Override
    public Object encode(Object obj) throws Exception {
        if (!(obj instanceof byte[])) {
            throw new IllegalArgumentException("Parameter supplied to Base64 encode is not a byte[]");
        }
        return encodeBytes((byte[]) obj);
    }

    @Override
    public Object decode(Object obj) throws Exception {
        if (obj instanceof byte[]) {
            return decodeBytes((byte[]) obj);
        } else if (obj instanceof String) {
            // Characters outside US-ASCII become '?', which has no value and is skipped.
            return decodeBytes(((String) obj).getBytes(java.nio.charset.Charset.forName("US-ASCII")));
        }
        throw new IllegalArgumentException("Parameter supplied to Base64 decode is not a byte[] or a String");
    }
}
