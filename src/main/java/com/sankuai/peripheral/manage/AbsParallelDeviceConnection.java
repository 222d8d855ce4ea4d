/*
 * A base class for parallel-port connections whose getStatus always returns 0; the open, read and
 * write lifecycle comes from AbsDeviceConnection.
 */
package com.sankuai.peripheral.manage;

public abstract class AbsParallelDeviceConnection extends AbsDeviceConnection implements ParallelDeviceConnection {

    public AbsParallelDeviceConnection(ExclusiveManager exclusiveManager, KnownDeviceManager knownDeviceManager, String deviceName, Exclusive exclusive) {
        super(exclusiveManager, knownDeviceManager, deviceName, exclusive);
    }

    /**
     * The constant 0 is returned whatever the device state.
     */
    @Override
    public int getStatus() {
        return 0;
    }
}
