package com.meituan.android.edfu.mbar.util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The gray conversion weighs all three channels; a full limited queue keeps the newest items. */
public class MbarUtilTest {

    @Test
    public void pureGreenBecomesAGrayLevel() {
        assertEquals(85, ImageUtil.toGrayBytes(new int[]{0xFF00FF00}, 1, 1)[0] & 0xFF);
    }

    @Test
    public void offerOnAFullQueueKeepsTheNewest() {
        LimitedQueue<Integer> queue = new LimitedQueue<>(2);
        queue.offer(1);
        queue.offer(2);
        queue.offer(3);
        assertEquals(Arrays.asList(2, 3), new ArrayList<>(queue));
    }
}
