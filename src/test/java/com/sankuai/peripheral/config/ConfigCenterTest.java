/*
 * Checks that a value set through ConfigCenter reaches HornUtil.getSolinger, which reads -1 until
 * then.
 */
package com.sankuai.peripheral.config;

import com.sankuai.erp.core.utils.HornUtil;
import com.sankuai.peripheral.context.PeriCtxProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigCenterTest {

    /** The printer's settings listen on the config centre: a value set there reaches them. */
    @Test
    public void aSetValueReachesThePrinterSettings() throws Exception {
        // Created first so the peripheral code has its context before any config is read.
        Robolectric.buildContentProvider(PeriCtxProvider.class).create();
        assertEquals(-1, HornUtil.getSolinger());

        ConfigCenter.setConfig("peripheral.print.solinger", "5");
        // Polls at most 500 times, 20 ms apart (about 10 seconds), because the value arrives later
        // rather than on return.
        for (int i = 0; i < 500 && HornUtil.getSolinger() != 5; i++) {
            Thread.sleep(20);
        }
        assertEquals(5, HornUtil.getSolinger());
    }
}
