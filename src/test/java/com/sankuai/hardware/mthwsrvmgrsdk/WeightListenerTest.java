/*
 * Checks that a WeightListener forwards the service-facing IWeightListener callbacks to
 * onWeightChange and onError on a thread named ScaleWeightHandler. The listener stores what it
 * hears in a shared array and counts down a latch once per callback. Registration with
 * MTHardwareCenter returns -1 here, so the test calls the listener directly through its remote
 * interface, which exercises the forwarding without any service.
 */
package com.sankuai.hardware.mthwsrvmgrsdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeightListenerTest {

    /** A scale listener handed to the hardware centre hears each weight and error the service sends, on its handler thread. */
    @Test
    public void serviceWeightAndErrorReachListenerOnHandlerThread() throws Exception {
        // A count of two, one for the weight callback and one for the error callback.
        final CountDownLatch latch = new CountDownLatch(2);
        // Slots 0 to 3 hold the weight info, the weight thread's name, the error code and the
        // message; they are written on the handler thread and read only after the latch wait,
        // which makes the writes visible.
        final Object[] heard = new Object[4];
        WeightListener listener = new WeightListener() {
            @Override
            public void onWeightChange(WeightInfo result) {
                heard[0] = result;
                heard[1] = Thread.currentThread().getName();
                latch.countDown();
            }

            @Override
            public void onError(int code, String message) {
                heard[2] = code;
                heard[3] = message;
                latch.countDown();
            }
        };
        MTHardwareCenter center = MTHardwareCenter.getInstance();
        // Initialised with the application and a null second argument before any listener is set.
        center.init(RuntimeEnvironment.getApplication(), null);
        // No hardware service runs here, so the registration is refused.
        assertEquals(-1, center.setWeightListener(listener));

        WeightInfo info = new WeightInfo();
        info.setValues(false, false, false, false, true, 1.25f, 1.5f);
        // Typed as IWeightListener so that the calls go through the methods the service would
        // call, not through the app-side callbacks.
        IWeightListener remote = listener;
        remote.onHWWeightChange(info);
        remote.onHWError(3, "overload");

        // Waits up to five seconds and fails if either callback did not arrive.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // assertSame shows the listener receives the very object passed in, not a copy.
        assertSame(info, heard[0]);
        assertEquals("ScaleWeightHandler", heard[1]);
        assertEquals(3, heard[2]);
        assertEquals("overload", heard[3]);
    }
}
