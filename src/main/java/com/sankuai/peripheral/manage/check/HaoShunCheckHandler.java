/*
 * Chain handler that probes at 19200 baud with even parity using a fixed request frame, and
 * accepts a reply whose first three bytes equal a fixed signature.
 */
package com.sankuai.peripheral.manage.check;

import com.sankuai.peripheral.manage.DeviceConfig;
import com.sankuai.peripheral.manage.constant.BaudRate;
import com.sankuai.peripheral.manage.constant.Parity;

/**
 * Description: 浩顺RP9113
 */
public class HaoShunCheckHandler extends AbsCheckHandler {

    private static final int BUFFER_SIZE = 1024;
    private static final byte[] REQUEST_FRAME = new byte[] { 0x55, (byte) 0xAA, 0x00, 0x01, 0x00, 0x01,
            0x01 };

    private static final DeviceConfig CONFIG = new DeviceConfig.SerialBuilder()
            .setBaudRate(BaudRate._19200)
            .setParity(Parity.EVEN)
            .build();

    private static final String DEVICE_NAME = "浩顺RP9113";

    public HaoShunCheckHandler() {
        // Each instance gets its own 1024-byte reply buffer, while the request frame and
        // configuration are shared static constants.
        super(CONFIG, REQUEST_FRAME, new byte[BUFFER_SIZE], "SmartPlate", DEVICE_NAME);
    }

    @Override
    public boolean isResponseValid() {
        // Reads only indices 0 to 2; an empty read leaves zeros there, which fail the test.
        return response[0] == 0x5A && response[1] == (byte) 0xA5 && response[2] == 0x03;
    }

    @Override
    public int getResponseLength() {
        return 27;
    }


}
