// Stand-in for the web container's Bluetooth LE manager, a device: no BLE scan runs on this host,
// so stopping one has nothing to end.
package com.dianping.titans.ble;

public final class TitansBleManager {

    private static final TitansBleManager INSTANCE = new TitansBleManager();

    private TitansBleManager() {
    }

    public static TitansBleManager getInstance() {
        return INSTANCE;
    }

    public void stopScan(ScanParam param) {
    }
}
