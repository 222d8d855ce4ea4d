package com.dianping.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Per-key locks: a key its holder has unlocked is free for another thread, and leaves the map.
 */
public class DefaultLockManagerTest {

    @Test
    public void aKeyUnlockedByItsHolderCanBeTakenByAnotherThread() throws Exception {
        final DefaultLockManager<String> locks = new DefaultLockManager<>();
        locks.lock2("order");
        locks.unlock("order");
        assertEquals(0, locks.getHoldingCount());

        final boolean[] taken = new boolean[1];
        Thread other = new Thread(() -> taken[0] = locks.tryLock2("order"));
        other.start();
        other.join();
        assertTrue(taken[0]);
    }
}
