/*
 * Device under a fixed reserved name that runCheck uses to probe checkers: it owns a
 * FakeDeviceConnection and turns that connection's read and write flags into a CheckMode.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.manage.constant.CheckMode;

final class FakeDevice extends Device {
    private static final String deviceName2 = "FakeDevice";
    private final FakeDeviceConnection connection;

    public FakeDevice() {
        super(deviceName2, Type.SERIAL, "FakeManufacturer", "FakeProduct", "1.0", "Fake123", 0, 0, 0, 0, 0);
        connection = new FakeDeviceConnection();
    }

    /**
     * Writing wins: a checker that both reads and writes gives READ_WRITE, reads alone give
     * ONLY_READ, no access gives NONE.
     */
    CheckMode getCheckMode() {
        if (connection.written) {
            return CheckMode.READ_WRITE;
        } else if (connection.read) {
            return CheckMode.ONLY_READ;
        } else {
            return CheckMode.NONE;
        }
    }

    static boolean isFakeDevice(String name) {
        return deviceName2.equals(name);
    }

    FakeDeviceConnection getConnection() {
        return connection;
    }

}
