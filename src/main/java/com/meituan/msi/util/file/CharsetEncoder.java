/*
 * Maps encoding names to IStringEncoder instances that turn a ByteBuffer into a String (decode)
 * and a String back into a ByteBuffer (encode), and adds a URL-encoding helper. A static block
 * fills the ENCODERS table once at class load. Callers look up an encoder with getEncoder and then
 * call decode or encode on it. Aliases such as base64 and binary share one stateless instance, so
 * a lookup by either name returns the same object.
 */
package com.meituan.msi.util.file;

import android.util.Base64;

import com.meituan.msi.util.IOUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CharsetEncoder {
    /**
     * Keys are exact lowercase names. Entries are only added in the static block below, so after
     * class load the table is only read.
     */
    private static final Map<String, IStringEncoder> ENCODERS = new HashMap<>();

    static {
        // String.getBytes replaces each character outside ASCII with '?' on encode.
        ENCODERS.put("ascii", new IStringEncoder() {
            private final Charset charset = StandardCharsets.US_ASCII;

            @Override
            public final String decode(ByteBuffer bin) {
                return new String(IOUtil.toByteArray(bin), charset);
            }

            @Override
            public final ByteBuffer encode(String str) {
                return ByteBuffer.wrap(str.getBytes(charset));
            }
        });
        // Here decode produces Base64 text from raw bytes and encode parses Base64 text back into
        // bytes: the bytes of "Ma" decode to "TWE=". Malformed text makes Base64.decode throw
        // IllegalArgumentException.
        IStringEncoder base64 = new IStringEncoder() {
            @Override
            public final String decode(ByteBuffer bin) {
                // 没有结尾符
                return new String(Base64.encode(IOUtil.toByteArray(bin), Base64.NO_WRAP), DEFAULT_CHARSET);
            }

            @Override
            public final ByteBuffer encode(String str) {
                return ByteBuffer.wrap(Base64.decode(str.getBytes(DEFAULT_CHARSET), Base64.NO_WRAP));
            }
        };
        ENCODERS.put("base64", base64);
        // binary is an alias of base64, so binary data is exchanged as Base64 text.
        ENCODERS.put("binary", base64);
        ENCODERS.put("hex", new IStringEncoder() {

            @Override
            public final String decode(ByteBuffer bin) {
                // Each byte becomes two lowercase digits, so {0x00, 0x0A} gives "000a" and an
                // empty buffer gives "".
                byte[] bytes = IOUtil.toByteArray(bin);
                StringBuilder sb = new StringBuilder(bytes.length * 2);
                for (byte b : bytes) {
                    sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
                }
                return sb.toString();
            }

            @Override
            public final ByteBuffer encode(String str) {
                // The value is right-aligned into (length + 1) / 2 bytes, so "00ff" gives {0x00, 0xFF}.
                // An empty or non-hex string throws NumberFormatException.
                byte[] raw = new BigInteger(str, 16).toByteArray();
                // BigInteger.toByteArray may add a leading sign byte or drop leading zero bytes,
                // so only the low n bytes are copied. "ff" gives raw {0x00, 0xFF} and out {0xFF},
                // and the odd-length "abc" gives {0x0A, 0xBC}.
                byte[] out = new byte[(str.length() + 1) / 2];
                int n = Math.min(raw.length, out.length);
                System.arraycopy(raw, raw.length - n, out, out.length - n, n);
                return ByteBuffer.wrap(out);
            }
        });
        // Behaves the same as the utf16le encoder below, since both use UTF-16LE.
        IStringEncoder ucs2 = new IStringEncoder() {
            // UCS-2 here is little-endian without a byte order mark.
            final Charset charset = StandardCharsets.UTF_16LE;

            @Override
            public final String decode(ByteBuffer bin) {
                // Setting the order changes the caller's buffer. The text is decoded by the
                // charset itself, which reads little-endian pairs: bytes {0x41, 0x00} give "A".
                bin.order(ByteOrder.LITTLE_ENDIAN);
                return new String(IOUtil.toByteArray(bin), charset);
            }

            @Override
            public final ByteBuffer encode(String str) {
                return ByteBuffer.wrap(str.getBytes(charset)).order(ByteOrder.LITTLE_ENDIAN);
            }
        };
        ENCODERS.put("ucs2", ucs2);
        ENCODERS.put("ucs-2", ucs2);
        IStringEncoder utf16le = new IStringEncoder() {
            final Charset charset = StandardCharsets.UTF_16LE;

            @Override
            public final String decode(ByteBuffer bin) {
                bin.order(ByteOrder.LITTLE_ENDIAN);
                return new String(IOUtil.toByteArray(bin), charset);
            }

            @Override
            public final ByteBuffer encode(String str) {
                return ByteBuffer.wrap(str.getBytes(charset)).order(ByteOrder.LITTLE_ENDIAN);
            }
        };
        ENCODERS.put("utf16le", utf16le);
        ENCODERS.put("utf-16le", utf16le);
        IStringEncoder utf8 = new IStringEncoder() {

            @Override
            public final String decode(ByteBuffer bin) {
                return new String(IOUtil.toByteArray(bin), DEFAULT_CHARSET);
            }

            @Override
            public final ByteBuffer encode(String str) {
                return ByteBuffer.wrap(str.getBytes(DEFAULT_CHARSET));
            }
        };
        ENCODERS.put("utf8", utf8);
        ENCODERS.put("utf-8", utf8);
        // Each character up to U+00FF maps to one byte and back. Higher characters are replaced
        // with '?' on encode.
        ENCODERS.put("latin1", new IStringEncoder() {
            private final Charset charset = StandardCharsets.ISO_8859_1;

            @Override
            public final String decode(ByteBuffer bin) {
                return new String(IOUtil.toByteArray(bin), charset);
            }

            @Override
            public final ByteBuffer encode(String str) {
                return ByteBuffer.wrap(str.getBytes(charset));
            }
        });
    }

    public interface IStringEncoder {
        Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

        String decode(ByteBuffer bin);

        /**
         * encode may throw on malformed input, such as NumberFormatException from hex or
         * IllegalArgumentException from base64. decode declares no checked exception.
         */
        ByteBuffer encode(String str) throws Exception;
    }

    /**
     * Turns any object into its String.valueOf form and percent-encodes it as UTF-8 form data:
     * null becomes "null" and "a b&c" becomes "a+b%26c". If the charset were rejected, the raw
     * text would be returned unencoded.
     */
    public static String urlEncode(Object s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

    /**
     * Returns null for unknown names, for null, and for other casings such as "UTF-8", so callers
     * must check the result.
     */
    public static IStringEncoder getEncoder(String encoding) {
        return ENCODERS.get(encoding);
    }
}
