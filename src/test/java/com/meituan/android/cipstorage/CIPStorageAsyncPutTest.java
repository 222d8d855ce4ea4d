/*
 * Stores one string through setObjectAsync and waits up to five seconds for the listener. The
 * serializer hands the string back unchanged in both directions. Each listener callback writes
 * which path ran, plus its flag, into a shared slot and releases the latch, so the test sees
 * exactly one outcome.
 */
package com.meituan.android.cipstorage;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An async object put that stores its value is reported to the listener as a success.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CIPStorageAsyncPutTest {

    @Test
    public void aStoredAsyncPutReportsSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CIPStorageContext.init(app, null);
        // One count is enough: the put reports once, through either callback.
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener pass its outcome back, since captured
        // locals must be effectively final.
        final String[] result = {null};
        CIPStorageCenter.instance(app, "async_put").setObjectAsync("k", "v", new ICIPSerializer<String>() {
            @Override
            public String deserializeFromString(String s) {
                return s;
            }

            @Override
            public String serializeAsString(String s) {
                return s;
            }
        }, new ICIPStorageHandleListener<String>() {
            @Override
            public void onSuccess(boolean success, String name, CIPStorageConfig config, String key, String value) {
                // The prefix tells the two callbacks apart, so a failure call that passes true
                // still fails the assertion.
                result[0] = "success " + success;
                done.countDown();
            }

            @Override
            public void onFailure(boolean success, String name, CIPStorageConfig config, String key) {
                result[0] = "failure " + success;
                done.countDown();
            }
        });
        // await returns false if neither callback ran within five seconds, which fails the test
        // instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("success true", result[0]);
    }
}
