/*
 * Tests single bits of a byte, with bit 0 as the least significant.
 */
package com.sankuai.peripheral.util;

public class ByteUtils {
    private ByteUtils() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    public static boolean isBitClear(byte b, int bit) {
        // For example, b=0x05 and bit 2 gives 0x05 & 0x04 = 4, so the bit is set.
        return (b & (0X01 << bit)) == 0;
    }

    public static boolean isBitSet(byte b, int bit) {
        return (b & (0X01 << bit)) != 0;
    }



}
