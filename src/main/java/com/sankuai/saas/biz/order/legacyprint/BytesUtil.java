package com.sankuai.saas.biz.order.legacyprint;

/**
 * Byte array helpers for building ESC/POS print data.
 */
public final class BytesUtil {

    private BytesUtil() {
    }

    /**
     * Joins two arrays; a null side counts as empty.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        if (first == null) {
            first = new byte[0];
        }
        if (second == null) {
            second = new byte[0];
        }
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
