package com.meituan.dio.utils;

/**
 * Datatype conversion tool class.<br>
 * 数据类型转换工具类。
 *
 */
public class ConversionUtil {

    /**
     * Reads bytes offset to offset+3 and needs offset+3 within the array. Masking with 0xFF stops
     * sign extension of negative bytes. Big-endian {0x00,0x00,0x01,0x02} gives 258; little-endian
     * gives 0x02010000.
     */
    public static int bytesToIntAt(byte[] bytes,
            int offset, boolean isBigEndian) {
        if (isBigEndian) {
            return (bytes[offset + 3] & 0xFF)
                    | ((bytes[offset + 2] & 0xFF) << 8)
                    | ((bytes[offset + 1] & 0xFF) << 16)
                    | ((bytes[offset] & 0xFF) << 24);
        } else {
            return (bytes[offset] & 0xFF)
                    | ((bytes[offset + 1] & 0xFF) << 8)
                    | ((bytes[offset + 2] & 0xFF) << 16)
                    | ((bytes[offset + 3] & 0xFF) << 24);
        }
    }

    /**
     * Convert byte[] to int.<br>
     * byte[] 转换为 int 类型。
     *
     * @param mBytes       A byte array of length 4.<br>
     *                     长度为 4 的 byte 数组。
     * @param isBigEndian true, big-endian; false, little-endian.<br>
     *                     true，大端序；false，小端序。
     * @return Int type after conversion.<br>
     * 转换后的 int 类型。
     * @see ConversionUtil#bytesToIntAt(byte[], int, boolean)
     */
    @SuppressWarnings("SameParameterValue")
    public static int bytesToInt(byte[] mBytes, boolean isBigEndian) {
        return bytesToIntAt(mBytes, 0, isBigEndian);
    }

    /**
     * Convert int to byte[].<br>
     * int 转换成 byte[]。
     *
     * @param sourceInt 待转换的 int 数字。<br>
     * @param isBigEndian true, big-endian; false, little-endian.<br>
     *                    true，则大端序；false，则小端序。
     * @return The converted byte[].<br>
     * 转换后的 byte 数组。
     * @see ConversionUtil#bytesToInt(byte[], boolean)
     */
    @SuppressWarnings("SameParameterValue")
    public static byte[] intToBytes(int sourceInt, boolean isBigEndian) {
        // Inverse of bytesToInt with the same flag. 258 big-endian gives {0,0,1,2}, little-endian
        // {2,1,0,0}, and -1 gives four 0xFF bytes either way.
        final int length = 4;
        byte[] target = new byte[length];
        if (isBigEndian) {
            target[0] = (byte) ((sourceInt >> 24) & 0xFF);
            target[1] = (byte) ((sourceInt >> 16) & 0xFF);
            target[2] = (byte) ((sourceInt >> 8) & 0xFF);
            target[3] = (byte) (sourceInt & 0xFF);
        } else {
            target[3] = (byte) ((sourceInt >> 24) & 0xFF);
            target[2] = (byte) ((sourceInt >> 16) & 0xFF);
            target[1] = (byte) ((sourceInt >> 8) & 0xFF);
            target[0] = (byte) (sourceInt & 0xFF);
        }

        return target;
    }
}
