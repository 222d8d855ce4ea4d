package com.dianping.nvnetwork.shark.monitor;

import static org.junit.Assert.assertEquals;

import com.dianping.nvnetwork.shark.monitor.longlink.LongLinkNetStatusData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The merge of the long-link and short-link samples: with no short-link sample, a long-link
 * sample decides the status even when it is over a minute old.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetDataCalculatorTest {

    @Test
    public void anOldLongLinkSampleWithNoShortLinkSampleDecides() {
        NetDataCalculator calculator = NetDataCalculator.getInstance();
        // source 8: the network type changed, so both link samples are cleared
        calculator.update(new OutputNetStatusData(8, NetMonitorStatus.UNKNOWN));

        LongLinkNetStatusData longLink = new LongLinkNetStatusData(1, NetMonitorStatus.BAD);
        longLink.timestamp -= 61 * 1000;

        assertEquals(NetMonitorStatus.BAD, calculator.update(longLink).getStatus());
    }
}
