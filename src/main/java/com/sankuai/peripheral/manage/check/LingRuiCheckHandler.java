/*
 * Describes one smart-plate model to its handler-chain parent. The parent receives a 115200-baud
 * serial config, a frame header, a 1024-byte response buffer, the device type and a model label.
 * This class supplies the reply length and the reply check.
 */
package com.sankuai.peripheral.manage.check;

import com.sankuai.peripheral.manage.DeviceConfig;
import com.sankuai.peripheral.manage.constant.BaudRate;
import com.sankuai.peripheral.manage.constant.DeviceType;

public class LingRuiCheckHandler extends AbsCheckHandler {
    private static final byte[] FRAME_HEADER = { 0X02, 0X05, 0X02, (byte) 0xAA, 0X03 };
    private static final int BUFFER_SIZE = 1024;
    private static final String MODEL_NAME = "灵瑞601A";
    private static final DeviceConfig CONFIG = new DeviceConfig.SerialBuilder()
            .setBaudRate(BaudRate._115200)
            .build();

    public LingRuiCheckHandler() {
        super(CONFIG, FRAME_HEADER, new byte[BUFFER_SIZE], DeviceType.SMART_PLATE, MODEL_NAME);
    }

    @Override
    public int getResponseLength() {
        return 5;
    }

    @Override
    public boolean isResponseValid() {
        // Bytes 0, 1, 2 and 4 of the reply match the header, but byte 3 must be 0x05 where the
        // header holds 0xAA.
        return response[0] == 0X02
                && response[1] == 0X05
                && response[2] == 0X02
                && response[3] == 0X05
                && response[4] == 0X03;
    }
}
