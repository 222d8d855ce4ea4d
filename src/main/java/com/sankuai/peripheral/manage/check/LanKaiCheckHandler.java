/*
 * Chain handler that probes at 19200 baud, setting no parity itself, with a fixed request frame,
 * and accepts a reply that starts with the request's first three bytes.
 */
package com.sankuai.peripheral.manage.check;

import com.sankuai.peripheral.manage.DeviceConfig;
import com.sankuai.peripheral.manage.constant.BaudRate;

/**
 * Description: 蓝凯LK4103
 */
public class LanKaiCheckHandler extends AbsCheckHandler {

    private static final int BUFFER_SIZE = 1024;
    private static final byte[] REQUEST_FRAME = new byte[] { (byte) 0xDD, 0x33, (byte) 0xEF, 0x09, 0x00,
            0x00, 0x00, (byte) 0xC1, 0x1D };

    private static final DeviceConfig CONFIG = new DeviceConfig.SerialBuilder()
            .setBaudRate(BaudRate._19200)
            .build();
    private static final String DEVICE_NAME = "蓝凯LK4103";

    public LanKaiCheckHandler() {
        // A new 1024-byte reply buffer per instance; the frame and configuration are shared static
        // constants.
        super(CONFIG, REQUEST_FRAME, new byte[BUFFER_SIZE], "SmartPlate", DEVICE_NAME);
    }

    @Override
    public boolean isResponseValid() {
        // Reads only indices 0 to 2 of the zero-cleared buffer, so an empty read fails.
        return response[0] == (byte) 0xDD && response[1] == 0x33 && response[2] == (byte) 0xEF;
    }

    @Override
    public int getResponseLength() {
        return 21;
    }
}
