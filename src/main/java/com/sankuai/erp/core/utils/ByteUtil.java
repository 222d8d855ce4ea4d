package com.sankuai.erp.core.utils;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Hex-text and bit-test helpers for bytes.
 */
public class ByteUtil {

    private static final char HEX_CHARS[] = "0123456789ABCDEF".toCharArray();
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * [des]
     * 将字节转换成文本
     *
     * @param data 待转换字节数组
     * @return 转换后含有空格的文本
     */
    public static String toSpacedHex(byte[] data) {
        // Two upper-case digits and a space per byte, including after the last. For example,
        // {0x0A, 0xFF} gives "0A FF ".
        if (data == null || data.length == 0) {
            return "";
        }
        StringBuilder info = new StringBuilder();
        for (byte aData : data) {
            int v = aData & 0xFF;
            info.append(HEX_CHARS[v >> 4]);
            info.append(HEX_CHARS[v & 0xF]);
            info.append(" ");
        }
        return info.toString();
    }

    /**
     * [des]
     * 将字节转换成文本
     *
     * @param data  待转换字节数组
     * @param limit 待转换字节数组长度限制
     * @return 转换后含有空格的文本
     */
    public static String toSpacedHexLimited(byte[] data, int limit) {
        // A limit larger than the length returns "", not a truncated string. A limit of 0 or below
        // also gives "".
        if (data == null || data.length == 0 || limit > data.length) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int i = 1;
        for (byte item : data) {
            if (i > limit) {
                break;
            }
            int j = item & 0xFF;
            builder.append(HEX_CHARS[j >> 4]);
            builder.append(HEX_CHARS[j & 0xF]);
            builder.append(" ");
            i++;
        }
        return builder.toString();
    }

    /**
     * [des]
     * byte类型字符串转成byte类型字面量
     *
     * @param data 待转换的byte字符数组
     * @return 转换后的字面量，比如： (byte)0xa,(byte)0xb,(byte)0x1c,..
     */
    public static String toByteLiteral(byte[] data) {
        // Digits are lower-case and not padded. For example, 0x0A gives "(byte)0xa". An empty
        // array gives "".
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; ++i) {
            if (i == (data.length - 1)) {
                builder.append("(byte)0x").append(toHex(data[i]));
            } else {
                builder.append("(byte)0x").append(toHex(data[i])).append(",");
            }
        }
        return builder.toString();
    }

    /**
     * [des]
     * 将文字转换为GBK编码的字节数组
     *
     * @param data 文字内容
     * @return GBK编码的字节数组
     */
    public static byte[] toGbkBytes(final String data) {
        // Returns null both for empty input and when encoding fails.
        if (StringUtil.isEmpty(data)) {
            return null;
        }
        try {
            return data.getBytes(Charset.forName("GBK"));
        } catch (final Exception e) {
        }
        return null;
    }

    /**
     * [des]
     * 解析hex字节字符串,转成byte
     * 例如: 0C43,解析出来的byte[0]=0C,byte[1]=0x43
     *
     * @param s 字符串16进制
     * @return 解析的字节码
     */
    public static byte[] hexToBytes(String s) {
        // Null or empty input gives {0}, not an empty array. An odd trailing character is dropped,
        // so "0C4" gives {0x0C}.
        if (s == null || s.equals("")) {
            return new byte[]{0};
        }
        final String upperCase = s.toUpperCase(Locale.ENGLISH);
        final int length = upperCase.length() / 2;
        final char[] hexChars = upperCase.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            final int pos = i * 2;
            d[i] = (byte) (hexValue(hexChars[pos]) << 4 | hexValue(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * [des]
     * 判断字节中是否为1
     *
     * @param value     待判断字节
     * @param positions 判断的位
     * @return 是否全部为1
     */
    public static boolean allBitsSet(byte value, int... positions) {
        // Null positions return false, while an empty list returns true. Positions outside 1..8
        // are never treated as zero.
        if (positions == null) {
            return false;
        }
        for (int p : positions) {
            if (isBitZero(value, p)) {
                return false;
            }
        }

        return true;
    }

    /**
     * [des]
     * 判断字节中是否为0
     *
     * @param value     待判断字节
     * @param positions 判断的位
     * @return 是否全部为0
     */
    public static boolean allBitsClear(byte value, int... positions) {
        // Null positions return false, while an empty list returns true. Positions outside 1..8
        // are never treated as one.
        if (positions == null) {
            return false;
        }
        for (int p : positions) {
            if (isBitOne(value, p)) {
                return false;
            }
        }

        return true;
    }

    /**
     * [des]
     * bytes转成string
     *
     * @param bytes bytes
     * @return 字符串格式
     */
    public static String toHexStringCompact(byte[] bytes) {
        String hexString = "";
        for (int i = 0; i < bytes.length; i++) {
            // Lower-case digits, each byte padded to two. For example, {0x0A} gives "0a".
            String h = Integer.toHexString(bytes[i] & 0xFF);
            if (h.length() == 1) {
                h = "0" + h;
            }
            hexString += h;
        }
        return hexString;
    }

    /**
     * [des]
     * 将16进制字符转成数值
     *
     * @param c 16进制字符
     * @return 对应的数值, 非16进制字符返回-1
     */
    private static byte hexValue(char c) {
        // Matches upper-case digits only. Any other character gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 返回空字节
     *
     * @return byte[] 字节数组
     */
    public static byte[] emptyBytes() {
        // One shared instance is returned to every caller.
        return EMPTY_BYTES;
    }

    /**
     * 判断某一位，是否为1
     *
     * @param b   byte
     * @param pos 二进制数的最低位为第一位
     * @return true如果byte的二进制存在指定位置是1
     */
    public static boolean isBitOne(byte b, int pos) {
        // pos 1 is the least significant bit, and pos outside 1..8 gives false. For example, 0x04
        // at pos 3 is true.
        if (pos <= 0 || pos >= 9) {
            return false;
        }
        return (b >> (pos - 1) & 0x1) == 1;
    }

    /**
     * 判断某一位，是否为0
     *
     * @param b   byte
     * @param pos 二进制数的最低位为第一位
     * @return true如果byte的二进制存在指定位置是0
     */
    public static boolean isBitZero(final byte b, final int pos) {
        // Out-of-range pos also gives false here, not true.
        if (pos <= 0 || pos >= 9) {
            return false;
        }
        return (b >> (pos - 1) & 0x1) == 0;
    }

    /**
     * 字节数组是否为空
     *
     * @param src 数据
     * @return true如果为空字节数组
     */
    public static boolean isEmpty(final byte[] src) {
        return src == null || src.length <= 0;
    }

    /**
     * 返回字节的16进制表示
     *
     * @param b 字节
     * @return 16进制表示
     */
    public static String toHex(final byte b) {
        // No zero padding. For example, 0x05 gives "5".
        return Integer.toHexString(b & 0xFF);
    }
}
