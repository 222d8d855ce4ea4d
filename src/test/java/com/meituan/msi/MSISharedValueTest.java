/*
 * Checks MSI's shared key-value store through its static calls once the global environment is set
 * up: a value put under a key reads back unchanged and its key reports present, while a key that
 * was never put reports absent.
 */
package com.meituan.msi;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A put shared value can be read back and is reported as present; an unknown key is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSISharedValueTest {

    @Before
    public void setUp() {
        // Runs before each test, so every shared-value call below works on an environment built
        // from the Robolectric application.
        ApiPortalGlobalEnv.init(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void putValueIsReadBackAndKeyIsKept() {
        assertTrue(MSI.putSharedValue("msi_test_key", "v1"));

        assertTrue(MSI.containsSharedKey("msi_test_key"));
        // Asked a second time to show that checking a key leaves it in place; both checks must be
        // true.
        assertTrue(MSI.containsSharedKey("msi_test_key"));
        assertEquals("v1", MSI.getSharedValue("msi_test_key"));
    }

    @Test
    public void unknownKeyIsNotContained() {
        assertFalse(MSI.containsSharedKey("msi_test_absent_key"));
    }
}
