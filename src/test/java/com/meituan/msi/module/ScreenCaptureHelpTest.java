package com.meituan.msi.module;

import android.app.Application;

import com.meituan.msi.util.MsiHornConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The screen-capture event (loaded with each API portal) tells a screenshot by its file or folder
 * name; the remote config's name list replaces the built-in one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenCaptureHelpTest {

    @Test
    public void screenshotIsToldByItsName() {
        assertTrue(ScreenCaptureHelp.isScreenshotName("Screenshot_20261214.png"));
        assertTrue(ScreenCaptureHelp.isScreenshotName("Screenshots"));
        assertFalse(ScreenCaptureHelp.isScreenshotName("IMG_0042.jpg"));

        MsiHornConfig.getConfig().pictureNameList = Collections.singletonList("shelf");
        try {
            assertTrue(ScreenCaptureHelp.isScreenshotName("shelf_0042.jpg"));
            assertFalse(ScreenCaptureHelp.isScreenshotName("Screenshot_20261214.png"));
        } finally {
            MsiHornConfig.getConfig().pictureNameList = null;
        }
    }
}
