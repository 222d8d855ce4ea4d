/*
 * Static helpers for 16-bit PCM samples, MD5 hashing and diagnostic text. The sample methods
 * convert between byte pairs and shorts in either byte order, and the mixing, averaging and
 * scaling methods build on those conversions. The MD5 methods hash bitmap or string bytes and
 * format the digest through toHexString. The remaining methods render the time, codec buffer info
 * and stack traces as strings.
 */
package com.dianping.video.util;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommonUtil {

    /**
     * Lowercase digits, so every hex string produced here is lowercase.
     */
    static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * The mask 0xf0 picks the high nibble even for a negative byte: byte 0xA5 appends 'a' then
     * '5'.
     */
    private static void appendHex(byte b, StringBuffer sb) {
        sb.append(HEX_DIGITS[(b & 0xf0) >> 4]).append( HEX_DIGITS[b & 0x0f]);
    }

    /**
     * Each sample is halved before adding, so the sum cannot leave the short range: 30000 and
     * 30000 become 15000 + 15000 = 30000 instead of overflowing. Integer division drops odd
     * remainders toward zero.
     */
    public static byte[] averageShortToBytes(byte b1, byte b2, byte b3, byte b4, boolean fBigEnding) {
        short s1 = bytesToShort(b1, b2, fBigEnding);
        short s2 = bytesToShort(b3, b4, fBigEnding);
        return shortToBytes((short) (((short) (s1 / 2)) + ((short) (s2 / 2))), fBigEnding);
    }

    private static String bytesToHex(byte[] bytes, int offset, int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        for (int i = offset; i < offset+len; ++i) {
            appendHex( bytes[i], sb );
        }
        return sb.toString();
    }

    /**
     * outData needs at least two elements. Masking the sign-extended int with 0xff00 keeps only
     * the high byte.
     */
    public static void writeShort(short audioShort, byte[] outData, boolean fBigEnding) {
        if (fBigEnding) {
            outData[1] = (byte) (audioShort & 0xff);
            outData[0] = (byte) ((audioShort & 0xff00) >> 8);
        } else {
            outData[0] = (byte) (audioShort & 0xff);
            outData[1] = (byte) ((audioShort & 0xff00) >> 8);
        }
    }

    public static String getCurrentTimeString() {
        long time = System.currentTimeMillis();
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads; the output uses the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return formatter.format(time);
    }

    /**
     * Hashes the lossless PNG encoding of the bitmap and then, if extra is non-empty, the bytes of
     * extra in the platform default charset, so the same pixels with a different extra give a
     * different hash. Returns null when MD5 is unavailable.
     */
    public static String bitmapMd5(Bitmap bitmap, String extra) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        byte[] bmpBytes = out.toByteArray();

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (messageDigest == null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        messageDigest.update(bmpBytes);

        if (!TextUtils.isEmpty(extra)) {
            messageDigest.update(extra.getBytes());
        }

        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();
        return toHexString(byteArray);
    }

    public static String stringMd5(String string) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (messageDigest == null) {
            return null;
        }

        // Uses the platform default charset, so non-ASCII text can hash differently on devices
        // with different defaults.
        messageDigest.update(string.getBytes());

        return toHexString(messageDigest.digest());
    }

    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(final CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * Scales in place, with volume clamped to 0..1, so samples can only get quieter; the cast
     * truncates toward zero, so 1001 at 0.5 becomes 500.
     */
    public static void scaleSamples(short[] src, float volume) {
        if (volume > 1.0f) {
            volume = 1.0f;
        }
        if (volume < 0.0f) {
            volume = 0.0f;
        }
        for (int i = 0; i < src.length; ++i) {
            src[i] = (short) (src[i] * volume);
        }
    }

    public static String toHexString(byte[] byteArray) {
        return bytesToHex(byteArray, 0, byteArray.length);
    }

    /**
     * Big-endian puts the high byte first: 0x1234 becomes {0x12, 0x34}, while little-endian gives
     * {0x34, 0x12}.
     */
    public static byte[] shortToBytes(short sVal, boolean fBigEnding) {
        byte[] outData = new byte[2];
        if (fBigEnding) {
            outData[1] = (byte) (sVal & 0xff);
            outData[0] = (byte) ((sVal >> 8) & 0xff);
        } else {
            outData[0] = (byte) (sVal & 0xff);
            outData[1] = (byte) ((sVal >> 8) & 0xff);
        }
        return outData;
    }

    /**
     * outData needs at least 2 * numOfShorts bytes, and shorts at least numOfShorts entries.
     */
    public static void shortsToBytes(short[] shorts, int numOfShorts, byte[] outData, boolean fBigEnding) {
        byte[] tmp = new byte[2];
        for (int i = 0; i < numOfShorts; ++i) {
            writeShort(shorts[i], tmp, fBigEnding);
            outData[2 * i] = tmp[0];
            outData[2 * i + 1] = tmp[1];
        }
    }

    /**
     * Each byte is masked with 0xff to block sign extension. Big-endian b1=0x12, b2=0x34 gives
     * 0x1234; with fBigEnding false the same bytes give 0x3412.
     */
    public static short bytesToShort(byte b1, byte b2, boolean fBigEnding) {
        short sOut = 0;
        if (fBigEnding) {
            sOut |= (b1 & 0xff);
            sOut <<= 8;
            sOut |= (b2 & 0xff);
        } else {
            sOut |= (b2 & 0xff);
            sOut <<= 8;
            sOut |= (b1 & 0xff);
        }
        return sOut;
    }

    public static short mixSamples(byte b1, byte b2, byte b3, byte b4, float volume1, float volume2, boolean fBigEnding) {
        short sum = 0;
        float threshold = 32767.0f;
        float lowerThreshold = -32768.0f;

        short s1 = bytesToShort(b1, b2, fBigEnding);
        short s2 = bytesToShort(b3, b4, fBigEnding);

        // For a gain above 1 this test is s1 * volume1 > 32767, rewritten. With s1 = 20000 at gain
        // 2 the scaled value is 40000, so the result clips to 32767 from that sample alone,
        // whatever s2 is.
        if (volume1 > 1.0f) {
            if (s1 > 0 && (volume1 - 1.0f) * s1 - threshold + s1 > 0) {
                return (short) threshold ;
            }
            if (s1 < 0 && (volume1 - 1.0f) * s1 - lowerThreshold + s1 < 0) {
                return (short) lowerThreshold ;
            }
        }
        if (volume2 > 1.0f) {
            if (s2 > 0 && (volume2 - 1.0f) * s2 - threshold + s2 > 0) {
                return (short) threshold ;
            }
            if (s2 < 0 && (volume2 - 1.0f) * s2 - lowerThreshold + s2 < 0) {
                return (short) lowerThreshold ;
            }
        }
        // Same-sign pairs can overflow together: 20000 and 20000 at gain 1 total 40000 and return
        // 32767. Opposite-sign pairs skip this check.
        if (s1 > 0 && s2 > 0) {
            if (threshold - s1 * volume1 - s2 * volume2 < 0) {
                return (short) threshold;
            }
        }
        if (s1 < 0 && s2 < 0) {
            if (lowerThreshold - s1 * volume1 - s2 * volume2 > 0) {
                return (short) lowerThreshold;
            }
        }
        sum = (short) (s1 * volume1 + s2 * volume2);
        return sum;
    }

    public static String bufferInfoToString(MediaCodec.BufferInfo bufferInfo) {
        return "size = " + bufferInfo.size
                + " ; flags = " + bufferInfo.flags
                + " ; offset = " + bufferInfo.offset
                + " ; presentationTimeUs = " + bufferInfo.presentationTimeUs;
    }

    /**
     * Returns null for a null throwable. Otherwise it returns the printed stack trace, and for
     * MediaCodec.CodecException it puts the recoverable, transient and diagnostic details first.
     */
    public static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            PrintStream printStream = new PrintStream(out);
            throwable.printStackTrace(printStream);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (throwable instanceof MediaCodec.CodecException) {
            MediaCodec.CodecException ce = (MediaCodec.CodecException) throwable;
            StringBuilder sb = new StringBuilder();
            sb.append("MediaCodec.CodecException Info:");
            // getErrorCode needs API 23, so on older devices the error code is left out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sb.append("errorCode=").append(ce.getErrorCode());
            }
            sb.append(", isRecoverable=").append(ce.isRecoverable());
            sb.append(", isTransient=").append(ce.isTransient());
            sb.append(", DiagnosticInfo=").append(ce.getDiagnosticInfo());
            sb.append("; StackTrace:");
            sb.append(out.toString());
            return sb.toString();
        }
        return out.toString();
    }
}
