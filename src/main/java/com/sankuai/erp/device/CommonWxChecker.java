/*
 * Identifies a device by sending a fixed probe command and checking that the reply starts with the
 * three-byte acknowledgement. The device must already be open. It is then reconfigured and opened
 * again before the probe is sent.
 */
package com.sankuai.erp.device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonWxChecker {

    public static final byte[] probeCommand = {71, 69, 84, 42, 42};

    public static final byte[] configCommand = {83, 69, 84};

    public static final byte[] statusCommand = {71, 72, 49, 46, 46};

    public static final byte[] ackCommand = {71, 79, 75};

    private static final Logger logger =
            LoggerFactory.getLogger("dcb.CommonWxChecker");


    /**
     * An unopened device is rejected without sending anything. The serial setup before the probe
     * is 115200 baud, 8 data bits, 1 stop bit, and 0 for both parity and flow; the result of open
     * is not checked.
     */
    public boolean checkDevice(Device device) {
        if (device == null) {
            return false;
        }
        if (!device.isOpen()) {
            logger.info("device is not open");
            return false;
        }
        device.setSerialConfig(115200, 8, 1, 0, 0);
        device.open();
        AccessOut response = device.sendData(probeCommand);
        if (isValidResponse(response)) {
            logger.info("is a ap  com");
            return true;
        } else {
            logger.info("no a ap  com");
            return false;
        }
    }


    /**
     * matchPrefix compares only as many bytes as the shorter array has. The check that the reply
     * holds more than 2 bytes therefore forces all three ack bytes to be compared. Without it, a
     * one-byte reply equal to the first ack byte would pass.
     */
    private static boolean isValidResponse(AccessOut response) {
        if (response != null && response.size() > 2
                && Utils.matchPrefix(response.toByteArray(),
                ackCommand, 3)) {
            return true;
        }
        return false;
    }
}
