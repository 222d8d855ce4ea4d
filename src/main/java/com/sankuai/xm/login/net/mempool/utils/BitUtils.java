/*
 * Converts primitive values to and from raw bytes inside a TiBuffer at a given position, in either
 * byte order. Each public put and get method takes a flag that picks big-endian when true and
 * little-endian when false, then calls a matching helper. Floats and doubles go through their raw
 * int and long bit patterns, while char, short, int and long are split or assembled with shifts
 * and masks. The helpers do no range check, so the caller must make sure every position from pos
 * to pos plus the value's width minus one is valid in the buffer.
 */
package com.sankuai.xm.login.net.mempool.utils;

import com.sankuai.xm.login.net.mempool.base.TiBuffer;

public class BitUtils {

    /**
     * Writes c as two bytes at pos and pos+1, with b true putting the high byte first. Example: c
     * = 0x1234 gives 12 34 when b is true and 34 12 when false.
     */
    public static <T> void putChar(final TiBuffer<T> buffer, final int pos, final char c, final boolean b) {
        if (b) {
            putCharBigEndian(buffer, pos, c);
        } else {
            putCharLittleEndian(buffer, pos, c);
        }
    }

    /**
     * char数值的高低八位放入byte数组，高八位在byte前面
     */
    static <T> void putCharBigEndian(final TiBuffer<T> chars, final int pos, final char c) {
        chars.setByte(pos, highByte(c));
        chars.setByte(pos + 1, lowByte(c));
    }

    /**
     * char数值的高低八位放入byte数组，低八位在byte前面
     */
    static <T> void putCharLittleEndian(final TiBuffer<T> chars, final int pos, final char c) {
        chars.setByte(pos, lowByte(c));
        chars.setByte(pos + 1, highByte(c));
    }

    /**
     * Writes the eight bytes of the double's raw bit pattern, so NaN payloads and negative zero
     * keep their exact bits and read back unchanged through getDouble with the same flag.
     */
    public static <T> void putDouble(final TiBuffer<T> buffer, final int pos, final double dVal, final boolean b) {
        if (b) {
            putDoubleBigEndian(buffer, pos, dVal);
        } else {
            putDoubleLittleEndian(buffer, pos, dVal);
        }
    }

    /**
     * Same as putDouble, but for a float, using the four bytes of its raw int bits.
     */
    public static <T> void putFloat(final TiBuffer<T> buffer, final int pos, final float fVal, final boolean b) {
        if (b) {
            putFloatBigEndian(buffer, pos, fVal);
        } else {
            putFloatLittleEndian(buffer, pos, fVal);
        }
    }

    /**
     * Writes iVal in four bytes at pos to pos+3. Example: 0x12345678 becomes 12 34 56 78 with b
     * true and 78 56 34 12 with b false.
     */
    public static <T> void putInt(final TiBuffer<T> buffer, final int pos, final int iVal, final boolean b) {
        if (b) {
            putIntBigEndian(buffer, pos, iVal);
        } else {
            putIntLittleEndian(buffer, pos, iVal);
        }
    }

    /**
     * int四个字节依次放入，高字节在byte前面
     */
    private static <T> void putIntBigEndian(final TiBuffer<T> chars, final int pos, final int iVal) {
        chars.setByte(pos, intByteAt24(iVal));
        chars.setByte(pos + 1, intByteAt16(iVal));
        chars.setByte(pos + 2, intByteAt8(iVal));
        chars.setByte(pos + 3, intByteAt0(iVal));
    }

    /**
     * int四个字节依次放入，高字节在byte后面
     */
    private static <T> void putIntLittleEndian(final TiBuffer<T> chars, final int pos, final int iVal) {
        // The writes start at the highest offset, but each byte goes to its own position, so the
        // order of the calls does not change the result.
        chars.setByte(pos + 3, intByteAt24(iVal));
        chars.setByte(pos + 2, intByteAt16(iVal));
        chars.setByte(pos + 1, intByteAt8(iVal));
        chars.setByte(pos, intByteAt0(iVal));
    }

    /**
     * Writes lVal in eight bytes at pos to pos+7; the value must be read back with the same flag,
     * because the opposite order yields the bytes reversed.
     */
    public static <T> void putLong(final TiBuffer<T> buffer, final int pos, final long lVal, final boolean b) {
        if (b) {
            putLongBigEndian(buffer, pos, lVal);
        } else {
            putLongLittleEndian(buffer, pos, lVal);
        }
    }

    /**
     * byte数组中long值,大端放入(大端表示高字节在前,低字节在后)
     *
     * @param chars 目标缓冲区
     * @param pos 位置
     * @param lVal long值
     */
    static <T> void putLongBigEndian(final TiBuffer<T> chars, final int pos, final long lVal) {
        chars.setByte(pos, byteAt56(lVal));
        chars.setByte(pos + 1, byteAt48(lVal));
        chars.setByte(pos + 2, byteAt40(lVal));
        chars.setByte(pos + 3, byteAt32(lVal));
        chars.setByte(pos + 4, byteAt24(lVal));
        chars.setByte(pos + 5, byteAt16(lVal));
        chars.setByte(pos + 6, byteAt8(lVal));
        chars.setByte(pos + 7, byteAt0(lVal));

    }

    /**
     * byte数组中long值,小端放入(小端表示低字节在前,高字节在后)
     *
     * @param chars 目标缓冲区
     * @param pos 位置
     * @param lVal long值
     */
    static <T> void putLongLittleEndian(final TiBuffer<T> chars, final int pos, final long lVal) {
        chars.setByte(pos + 7, byteAt56(lVal));
        chars.setByte(pos + 6, byteAt48(lVal));
        chars.setByte(pos + 5, byteAt40(lVal));
        chars.setByte(pos + 4, byteAt32(lVal));
        chars.setByte(pos + 3, byteAt24(lVal));
        chars.setByte(pos + 2, byteAt16(lVal));
        chars.setByte(pos + 1, byteAt8(lVal));
        chars.setByte(pos, byteAt0(lVal));
    }

    /**
     * Writes sVal in two bytes; negative values need no special care because only the low 16 bits
     * are taken. Example: -2 (0xFFFE) gives FF FE with b true.
     */
    public static <T> void putShort(final TiBuffer<T> buffer, final int pos, final short sVal, final boolean b) {
        if (b) {
            putShortBigEndian(buffer, pos, sVal);
        } else {
            putShortLittleEndian(buffer, pos, sVal);
        }
    }

    /**
     * short两字节依次放入，高字节在byte前面
     */
    private static <T> void putShortBigEndian(final TiBuffer<T> chars, final int pos, final short sVal) {
        chars.setByte(pos, shortByteAt8(sVal));
        chars.setByte(pos + 1, shortByteAt0(sVal));
    }

    /**
     * short两字节依次放入，高字节在byte后面
     */
    private static <T> void putShortLittleEndian(final TiBuffer<T> chars, final int pos, final short sVal) {
        chars.setByte(pos, shortByteAt0(sVal));
        chars.setByte(pos + 1, shortByteAt8(sVal));
    }

    /**
     * 从字节数组中还原char数值，高字节在前
     */
    static <T> char readCharBigEndian(final TiBuffer<T> chars, final int pos) {
        // Treats the byte at pos as the high byte; the little-endian version below only swaps
        // which position is treated as high.
        return charFromBytes(chars.getByte(pos), chars.getByte(pos + 1));
    }

    /**
     * 从字节数组中还原char数值，低字节在前
     */
    static <T> char readCharLittleEndian(final TiBuffer<T> chars, final int pos) {
        return charFromBytes(chars.getByte(pos + 1), chars.getByte(pos));
    }

    /**
     * byte数组中获取double值,大端获取
     *
     * @param chars 源缓冲区
     * @param pos   位置
     * @return 还原的double值
     */
    static <T> double readDoubleBigEndian(final TiBuffer<T> chars, final int pos) {
        // Reads the eight bytes as a long first and then reinterprets the bits, so this is the
        // exact inverse of putDoubleBigEndian.
        final long longValue = readLongBigEndian(chars, pos);
        return Double.longBitsToDouble(longValue);
    }

    /**
     * byte数组中double值,小端获取
     *
     * @param chars 源缓冲区
     * @param pos   位置
     * @return 还原的double值
     */
    static <T> double readDoubleLittleEndian(final TiBuffer<T> chars, final int pos) {
        final long longValue = readLongLittleEndian(chars, pos);
        return Double.longBitsToDouble(longValue);
    }

    /**
     * float四字节依次取出，高字节在前
     */
    static <T> float readFloatBigEndian(final TiBuffer<T> chars, final int pos) {
        final int intBits = readIntBigEndian(chars, pos);
        return Float.intBitsToFloat(intBits);
    }

    static <T> float readFloatLittleEndian(final TiBuffer<T> chars, final int pos) {
        final int intBits = readIntLittleEndian(chars, pos);
        return Float.intBitsToFloat(intBits);
    }

    /**
     * int四字节依次从byte数组中取出，高字节byte之前，返回int值,
     * 四个byte拼为int值，高字节在前
     */
    private static <T> int readIntBigEndian(final TiBuffer<T> chars, final int pos) {
        // The byte at pos becomes bits 24 to 31 of the result. Example: bytes 12 34 56 78 give
        // 0x12345678.
        return intFromBytes(chars.getByte(pos),chars.getByte(pos + 1),
                chars.getByte(pos + 2), chars.getByte(pos + 3));
    }

    /**
     * int四字节依次从byte数组中取出，低字节在前，返回int值,
     * 四个byte拼为int值，低字节在前
     */
    private static <T> int readIntLittleEndian(final TiBuffer<T> chars, final int pos) {
        // Reuses the same assembler with the bytes passed in reverse, so pos+3 supplies the
        // highest byte.
        return intFromBytes(chars.getByte(pos + 3), chars.getByte(pos + 2),
                chars.getByte(pos + 1), chars.getByte(pos));
    }

    /**
     * long8字节，依次从byte数组中取出,
     * 8个字节拼为long,拼时高字节在前
     *
     * @param pos   起始位置
     */
    static <T> long readLongBigEndian(final TiBuffer<T> chars, final int pos) {
        return longFromBytes(chars.getByte(pos),chars.getByte(pos + 1),
                chars.getByte(pos + 2), chars.getByte(pos + 3), chars.getByte(pos + 4),chars.getByte(pos + 5),
                chars.getByte(pos + 6), chars.getByte(pos + 7));
    }

    /**
     * 从byte数组中还原long值,小端获取(小端表示低字节在前,高字节在后)
     *
     * @param chars 源缓冲区
     * @param pos   位置
     * @return 还原的long 值
     */
    static <T> long readLongLittleEndian(final TiBuffer<T> chars, final int pos) {
        return longFromBytes(chars.getByte(pos + 7),chars.getByte(pos + 6),
                chars.getByte(pos + 5), chars.getByte(pos + 4), chars.getByte(pos + 3),chars.getByte(pos + 2),
                chars.getByte(pos + 1), chars.getByte(pos));
    }

    /**
     * short两字节，取出之后拼为一个short值，
     * 高字节在前
     */
    static <T> short readShortBigEndian(final TiBuffer<T> chars, final int pos) {
        return shortFromBytes(chars.getByte(pos), chars.getByte(pos + 1));
    }

    /**
     * short两字节，取出之后拼为一个short值，
     * 低字节在前
     */
    static <T> short readShortLittleEndian(final TiBuffer<T> chars, final int pos) {
        return shortFromBytes(chars.getByte(pos + 1), chars.getByte(pos));
    }

    /**
     * Each intByteAt helper shifts the wanted byte down to bits 0 to 7, and the byte cast drops
     * everything above, including any sign bits brought in by the arithmetic shift. Example:
     * 0x12345678 gives 0x56 from intByteAt8.
     */
    private static byte intByteAt0(final int iVal) {
        return (byte) (iVal);
    }

    private static byte intByteAt8(final int iVal) {
        return (byte) (iVal >> 8);
    }

    private static byte intByteAt16(final int iVal) {
        return (byte) (iVal >> 16);
    }

    private static byte intByteAt24(final int iVal) {
        return (byte) (iVal >> 24);
    }

    private static byte byteAt0(final long lVal) {
        return (byte) (lVal);
    }

    private static byte byteAt8(final long lVal) {
        return (byte) (lVal >> 8);
    }

    private static byte byteAt16(final long lVal) {
        return (byte) (lVal >> 16);
    }

    private static byte byteAt24(final long lVal) {
        return (byte) (lVal >> 24);
    }

    private static byte byteAt32(final long lVal) {
        return (byte) (lVal >> 32);
    }

    private static byte byteAt40(final long lVal) {
        return (byte) (lVal >> 40);
    }

    private static byte byteAt48(final long lVal) {
        return (byte) (lVal >> 48);
    }

    private static byte byteAt56(final long lVal) {
        return (byte) (lVal >> 56);
    }

    /**
     * loByte is masked with 0xff because a negative byte would otherwise widen to an int with all
     * high bits set and overwrite the high byte in the OR. hiByte needs no mask: its sign-extended
     * bits land above bit 15, and the char cast drops them. Example: hi 0x12 and lo 0x80 give
     * 0x1280; without the mask the result would be 0xFF80.
     */
    private static char charFromBytes(final byte hiByte, final byte loByte) {
        return (char) ((hiByte << 8) | (loByte & 0xff));
    }

    /**
     * b3 is not masked because shifting it by 24 pushes its sign-extension bits out of the int,
     * while its own sign bit correctly becomes the sign of the result. The lower three bytes are
     * masked so they cannot spread ones into higher bits.
     */
    private static int intFromBytes(final byte b3, final byte b2, final byte b1, final byte b0) {
        return ((b3 << 24) | ((b2 & 0xff) << 16) | ((b1 & 0xff) << 8) | (b0 & 0xff));
    }

    /**
     * Uses long masks (0xffL) so each byte widens to long before shifting; an int shift uses only
     * the low five bits of its distance, so a shift of 48 on an int would act as 16. b7 is widened
     * by a plain cast, and its sign-extension bits are shifted out past bit 63.
     */
    public static long longFromBytes(final byte b7, final byte b6, final byte b5, final byte b4, final byte b3, final byte b2, final byte b1, final byte b0) {
        return ((((long) b7) << 56) |
                ((b6 & 0xffL) << 48) |
                ((b5 & 0xffL) << 40) |
                ((b4 & 0xffL) << 32) |
                ((b3 & 0xffL) << 24) |
                ((b2 & 0xffL) << 16) |
                ((b1 & 0xffL) << 8) |
                ((b0 & 0xffL)));
    }

    /**
     * Same scheme as charFromBytes, but the short cast keeps the sign, so bytes FF FE give -2.
     */
    private static short shortFromBytes(final byte b1, final byte b0) {
        return (short) ((b1 << 8) | (b0 & 0xff));
    }

    private static byte shortByteAt0(final short sVal) {
        return (byte) (sVal);
    }

    private static byte shortByteAt8(final short sVal) {
        return (byte) (sVal >> 8);
    }

    /**
     * doubleToRawLongBits is used instead of doubleToLongBits, so distinct NaN bit patterns are
     * written as they are rather than collapsed to one canonical NaN.
     */
    static <T> void putDoubleBigEndian(final TiBuffer<T> buffer, final int pos, final double dVal) {
        putLongBigEndian(buffer, pos, Double.doubleToRawLongBits(dVal));
    }

    static <T> void putDoubleLittleEndian(final TiBuffer<T> buffer, final int pos, final double dVal) {
        putLongLittleEndian(buffer, pos, Double.doubleToRawLongBits(dVal));
    }

    static <T> void putFloatBigEndian(final TiBuffer<T> buffer, final int pos, final float fVal) {
        putIntBigEndian(buffer, pos, Float.floatToRawIntBits(fVal));
    }

    static <T> void putFloatLittleEndian(final TiBuffer<T> buffer, final int pos, final float fVal) {
        putIntLittleEndian(buffer, pos, Float.floatToRawIntBits(fVal));
    }

    /**
     * The cast keeps bits 0 to 7 of the char, and highByte below takes bits 8 to 15; because char
     * is unsigned, the shift brings in zeros.
     */
    private static byte lowByte(final char c) {
        return (byte) c;
    }

    private static byte highByte(final char c) {
        return (byte) (c >> 8);
    }

    /**
     * The get methods mirror the put methods: a value written with a given flag must be read with
     * the same flag to get it back.
     */
    public static <T> char getChar(final TiBuffer<T> buffer, final int pos, final boolean b) {
        return b ? readCharBigEndian(buffer, pos) : readCharLittleEndian(buffer, pos);
    }

    public static <T> double getDouble(final TiBuffer<T> buffer, final int pos, final boolean b) {
        return b ? readDoubleBigEndian(buffer, pos) : readDoubleLittleEndian(buffer, pos);
    }

    public static <T> float getFloat(final TiBuffer<T> buffer, final int pos, final boolean b) {
        return b ? readFloatBigEndian(buffer, pos) : readFloatLittleEndian(buffer, pos);
    }

    public static <T> int getInt(final TiBuffer<T> buffer, final int pos, final boolean b) {
        return b ? readIntBigEndian(buffer, pos) : readIntLittleEndian(buffer, pos);
    }

    public static <T> long getLong(final TiBuffer<T> buffer, final int pos, final boolean b) {
        return b ? readLongBigEndian(buffer, pos) : readLongLittleEndian(buffer, pos);
    }

    public static <T> short getShort(final TiBuffer<T> buffer, final int pos, final boolean b) {
        return b ? readShortBigEndian(buffer, pos) : readShortLittleEndian(buffer, pos);
    }
}
