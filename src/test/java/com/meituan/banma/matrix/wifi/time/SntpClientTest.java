package com.meituan.banma.matrix.wifi.time;

import android.app.Application;

import com.sankuai.scsx.common.SntpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Wi-Fi SDK's time sync asks a time server (an entry HOST:PORT of matrix.ntp.servers, here the
 * start's stand-in, which answers with this machine's clock) and takes its clock offset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SntpClientTest {

    @Test
    public void takesTheOffsetFromTheTimeServer() throws Exception {
        SntpClient client = new SntpClient();
        try (SntpServer server = new SntpServer()) {
            assertTrue(client.requestTime(server.address(), 2000));
        }
        // the same clock on both sides: no offset beyond the round trip's
        assertTrue(String.valueOf(client.getClockOffset()), Math.abs(client.getClockOffset()) < 1000);
        assertTrue(Math.abs(client.getCorrectedTime() - System.currentTimeMillis()) < 1000);
        // nothing listens there: no time
        assertFalse(new SntpClient().requestTime("127.0.0.1:9", 500));
    }
}
