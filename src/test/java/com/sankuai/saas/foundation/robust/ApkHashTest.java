/*
 * Feeds three hashes to HookUtils.applyApkHash and reads the result back each time with
 * ApkHashUtils.readRobustApkHash. The value read before any call is the baseline: an uppercase
 * 32-digit hash and a lowercase 16-digit one both leave it unchanged, and only the 32-digit
 * lowercase hash replaces it.
 */
package com.sankuai.saas.foundation.robust;

import android.app.Application;

import com.sankuai.saas.foundation.appevent.util.ApkHashUtils;
import com.sankuai.saas.foundation.robust.util.HookUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The debug apk hash mock: a hash is taken only in its exact form, 32 lowercase hex digits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkHashTest {

    @Test
    public void mockedApkHashIsTakenOnlyAsThirtyTwoLowercaseHexDigits() {
        Application app = RuntimeEnvironment.getApplication();
        String before = ApkHashUtils.readRobustApkHash(app);

        HookUtils.applyApkHash("0123456789ABCDEF0123456789ABCDEF");
        assertEquals(before, ApkHashUtils.readRobustApkHash(app));
        HookUtils.applyApkHash("0123456789abcdef");
        assertEquals(before, ApkHashUtils.readRobustApkHash(app));

        HookUtils.applyApkHash("0123456789abcdef0123456789abcdef");
        // The accepted hash is read back exactly as it was given.
        assertEquals("0123456789abcdef0123456789abcdef", ApkHashUtils.readRobustApkHash(app));
    }
}
