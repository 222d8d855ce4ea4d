package com.dianping.util;

import org.junit.Test;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;

/**
 * Streams read one after another: what is still to read counts every stream's remaining bytes.
 */
public class ChainInputStreamTest {

    @Test
    public void availableCountsTheBytesLeftAfterSomeAreRead() throws Exception {
        ChainInputStream in = new ChainInputStream(
                new ByteArrayInputStream(new byte[]{1, 2, 3, 4}), new ByteArrayInputStream(new byte[]{5, 6}));
        assertEquals(6, in.available());
        assertEquals(1, in.read());
        assertEquals(2, in.read());
        assertEquals(4, in.available());
    }
}
