/*
 * Detects one IC card reader model over a 19200-baud serial link. The parent AbsWriteReadChecker
 * receives the command bytes, a 16-byte and a 12-byte buffer, the known-device result, an
 * Exclusive and the config. This class adds only the test of the reply in readBuffer.
 */
package com.sankuai.peripheral.manage.check;

import com.sankuai.peripheral.manage.DeviceConfig;
import com.sankuai.peripheral.manage.Exclusive;
import com.sankuai.peripheral.manage.KnownDevice;
import com.sankuai.peripheral.manage.constant.BaudRate;
import com.sankuai.peripheral.manage.constant.DeviceType;

/**
 * Description : 检测达华MF800 ic读卡器
 */
public class MF800Checker extends AbsWriteReadChecker {
    private static final String CLASS_NAME = "com.sankuai.peripheral.manage.checker.MF800Checker";
    private static final String SHORT_NAME = "MF800Checker";
    private static final String DEVICE_NAME = "达华-MF800";
    private static final byte[] COMMAND = {(byte) 0xAA, (byte) 0xBB, 0x05, 0x00, 0x00, 0x00, 0x03, 0x01, 0x02};
    private static final DeviceConfig CONFIG = new DeviceConfig.SerialBuilder().setBaudRate(BaudRate._19200).build();

    public MF800Checker() {
        super(CLASS_NAME, 70, SHORT_NAME,
                new KnownDevice(DeviceType.IC_READER, DEVICE_NAME),
                new Exclusive(DeviceType.IC_READER, DEVICE_NAME, "saas"),
                new byte[16],
                COMMAND,
                new byte[12],
                CONFIG);
    }

    @Override
    public boolean matchesResponse() {
        // Only the first two bytes are compared, so any reply that starts with 0xAA 0xBB matches;
        // these are the same two bytes that open COMMAND.
        return readBuffer[0] == (byte) 0xAA && readBuffer[1] == (byte) 0xBB;
    }
}
