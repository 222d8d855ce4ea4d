/*
 * Runs on the monitor's myExecutor at each interval: once the monitor is released it shuts that
 * executor down from inside, otherwise it calls reportStatus.
 */
package com.sankuai.erp.print.driver.bluetoothV2.ReliableTSPL;

import com.sankuai.erp.core.SafeRunnable;

class LPCBluetoothExecutorTask extends SafeRunnable {
    final LPCBluetoothMonitor monitor;

    @Override
    public void doRun() {
        if (monitor.released.get()) {
            monitor.myExecutor.shutdownNow();
            return;
        }

        monitor.reportStatus();
    }

    LPCBluetoothExecutorTask(LPCBluetoothMonitor monitor) {
        this.monitor = monitor;
    }
}
