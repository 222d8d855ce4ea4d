package com.meituan.dio.utils;

import org.junit.Test;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;

/**
 * Dio files are xored in place through XorUtil; a buffer that is a slice of a larger array has its
 * own range changed, not the array's start.
 */
public class XorUtilTest {

    @Test
    public void xorsTheRangeOfASlicedBuffer() {
        byte[] backing = {1, 2, 3, 4, 5, 6};
        ByteBuffer slice = ByteBuffer.wrap(backing, 2, 4).slice();

        XorUtil.xorByteBuffer(slice, 1, 2, (byte) 0x0F);

        assertArrayEquals(new byte[]{1, 2, 3, 4 ^ 0x0F, 5 ^ 0x0F, 6}, backing);
    }
}
