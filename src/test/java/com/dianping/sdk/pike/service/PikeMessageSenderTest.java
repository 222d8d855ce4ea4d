/*
 * Checks that a PikeMessageSender with no client fails every message it is given, each with code
 * -65. The test sends one more message than the default window holds. Failures arrive
 * asynchronously, so in each round the test queues a marker task on PikeExecutor and waits up to a
 * second for it to run. It then idles the main looper so posted callbacks run. The rounds stop
 * once all failures are in, or after 50 rounds.
 */
package com.dianping.sdk.pike.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.sdk.pike.CommonCallback;
import com.dianping.sdk.pike.PikeCoreConfig;
import com.dianping.sdk.pike.packet.MessageUpSendBean;
import com.dianping.sdk.pike.util.PikeExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Messages sent before setup has supplied a client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PikeMessageSenderTest {

    @Test
    public void everyMessageSentBeforeSetupFails() throws Exception {
        PikeMessageSender sender = new PikeMessageSender();
        final List<Integer> codes = new ArrayList<>();
        // One past DEFAULT_WINDOW_SIZE, so messages beyond the window are covered as well as those
        // inside it.
        int count = PikeCoreConfig.DEFAULT_WINDOW_SIZE + 1;
        for (int i = 0; i < count; i++) {
            sender.sendMessage(new MessageUpSendBean(), 0, false, new CommonCallback() {
                @Override
                public void onSuccess(String body) {
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    codes.add(errorCode);
                }
            });
        }

        // Ends as soon as every callback has reported; otherwise at most 50 rounds of up to one
        // second each.
        for (int round = 0; round < 50 && codes.size() < count; round++) {
            final CountDownLatch drained = new CountDownLatch(1);
            PikeExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    drained.countDown();
                }
            });
            drained.await(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The number of failures must equal the number sent, and each code must be -65.
        assertEquals(count, codes.size());
        for (int code : codes) {
            assertEquals(-65, code);
        }
    }
}
