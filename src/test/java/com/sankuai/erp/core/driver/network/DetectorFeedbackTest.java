/*
 * Feeds network transmitters canned status replies through a NetworkChannel subclass whose
 * transmitAndRead opens no socket, and checks the decision each one takes. parameter uses one
 * flow-control object with buffer 450 for both the instruction and bitmap sides, with a connect
 * timeout of 100 and a job interval of 10. Each test passes the same channel both to the
 * transmitter's constructor and to the method under test.
 */
package com.sankuai.erp.core.driver.network;

import android.app.Application;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.driver.DriverParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * A network printer's status replies decide whether a job is sent and whether it printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DetectorFeedbackTest {

    /**
     * A fixed loopback puid; the overridden transmitAndRead never sends anything to it.
     */
    private static final String PUID = "127.0.0.1:9100";

    private static DriverParameter parameter() {
        // The same object is passed as both flow-control arguments below.
        FlowControlParameter flow = FlowControlParameter.newBuilder().buffer(450).build();
        return new DriverParameter(ConnectionParameter.newBuilder().connectTimeout(100).transmitJobInterval(10).build(),
                flow, flow, null);
    }

    /**
     * Answers every query with the given bytes, or -1 (connection closed) when reply is null.
     */
    private static NetworkChannel printerAnswering(final byte[] reply) {
        return new NetworkChannel(PUID, ConnectionParameter.newBuilder().build()) {
            @Override
            public int transmitAndRead(byte[] data, byte[] result) {
                if (reply == null) {
                    return -1;
                }
                // Copies result.length bytes from reply, so a reply shorter than the caller's
                // buffer makes arraycopy throw IndexOutOfBoundsException; the four-byte reply
                // below fits buffers of up to four bytes.
                System.arraycopy(reply, 0, result, 0, result.length);
                // Reports the whole buffer as read, whatever the query was.
                return result.length;
            }
        };
    }

    @Test
    public void xprinterClosingBeforeTheResultIsNoPrintedJob() throws Exception {
        NetworkChannel channel = printerAnswering(null);
        XPNetworkTransmitter transmitter = new XPNetworkTransmitter(PUID, null, parameter(), null, null, channel, null, null);

        // A closed connection, shown by -1, must give false: the job does not count as printed.
        assertFalse(transmitter.queryFeedback3(channel, 100));
    }

    @Test
    public void snbcPrinterWithCutterErrorIsNotReadyToPrint() throws Exception {
        // byte 1 bit 4: cutter error
        NetworkChannel channel = printerAnswering(new byte[]{0x14, 0x08, 0x00, 0x0F});
        SNBCNetworkTransmitter transmitter = new SNBCNetworkTransmitter(PUID, null, parameter(), null, null, channel, null, null);

        // Only requires that the status is not OK; which failure status is returned is left open.
        assertNotEquals(DriverStatus.OK, transmitter.checkPrinterStatus(channel, 100));
    }
}
