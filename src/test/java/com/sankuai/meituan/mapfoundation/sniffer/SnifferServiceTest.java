/*
 * Initializes SnifferService with a callback that returns a hash and two nulls, then reads the
 * values back from Sniffer's global config.
 */
package com.sankuai.meituan.mapfoundation.sniffer;

import android.app.Application;

import com.meituan.android.common.sniffer.Sniffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The map's sniffer service hands the monitor a config whose missing values read as empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnifferServiceTest {

    @Test
    public void missingCallbackValuesReadAsEmpty() {
        // The config is read right after init returns, with no looper idling, so init must fill it
        // in before it returns.
        SnifferService.init(RuntimeEnvironment.getApplication(), new ISnifferCallback() {
            @Override
            public String getApkHash() {
                return "h1";
            }

            @Override
            public String getCityId() {
                return null;
            }

            @Override
            public String getUserId() {
                return null;
            }
        });

        assertEquals("h1", Sniffer.getConfig().getApkHash());
        // getCityId reads as an empty string where the callback gave null, while getApkHash passes
        // its non-null h1 through unchanged.
        assertEquals("", Sniffer.getConfig().getCityId());
        assertEquals("", Sniffer.getConfig().getUserId());
    }
}
