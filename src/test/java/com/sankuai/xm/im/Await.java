package com.sankuai.xm.im;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Test set-up: the IM tests' wait for the client's threads and the test servers. */
public final class Await {

    private Await() {
    }

    /** Idles the main looper until the condition holds, ten seconds at most, and checks that it does. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
