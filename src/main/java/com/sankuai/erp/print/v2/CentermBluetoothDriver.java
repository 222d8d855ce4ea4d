/*
 * Bluetooth driver for Centerm devices that connects through a BluetoothChannel built on a fixed
 * address constant and sends with the standard BluetoothTransmitter. Its monitor combines two
 * triggers. A single-thread scheduled task calls connect every monitor interval while the driver
 * is neither connecting nor connected. An adapter state listener connects when Bluetooth turns on;
 * otherwise it tries to re-enable Bluetooth and reports BLUETOOTH_OFF. start registers the
 * listener and creates the pool, and release undoes both, so the two calls must be paired.
 */
package com.sankuai.erp.print.v2;

import android.bluetooth.BluetoothAdapter;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService;
import com.sankuai.erp.print.driver.bluetooth.BluetoothChannel;
import com.sankuai.erp.print.driver.bluetooth.BluetoothDriver;
import com.sankuai.erp.print.driver.bluetooth.BluetoothException;
import com.sankuai.erp.print.driver.bluetooth.BluetoothTransmitter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CentermBluetoothDriver extends BluetoothDriver {

    static final Logger logger = LoggerFactory.getLogger("CentermBluetoothDriver");
    private static final String deviceAddress = "00:00:00:00:00:01";

    public CentermBluetoothDriver(String puid, DriverParams driverParams, DriverParameter driverConnectionParameter, DriverType driverType, DriverInstructionSet mInstructionSet) {
        super(puid, driverParams, driverConnectionParameter, driverType, mInstructionSet);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Channel getChannel() {
        return new BluetoothChannel(deviceAddress);
    }

    @Override
    protected Transmitter getTransmitter() {
        return new BluetoothTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }

    @Override
    protected Monitor getMonitor() {
        return new Monitor() {
            // Null until the first start; a start after release replaces it with a new pool.
            ScheduledThreadPoolExecutor executor;

            @Override
            public void release() {
                // shutdownNow tries to interrupt a running connect attempt and cancels the runs
                // still scheduled.
                AndroidBluetoothService.removeStateChangeListener(stateListener);
                if (CommonUtils.isThreadPoolActive(executor)) {
                    executor.shutdownNow();
                }
            }

            private SafeRunnable monitorTask = new SafeRunnable() {
                @Override
                public void doRun() {
                    // Skips the connect attempt while a connection is pending or established, so
                    // the periodic task only retries from other states.
                    if (mStatus == DriverStatus.CONNECTING || mStatus == DriverStatus.OK) {
                        executor.remove(this);
                        return;
                    }
                    logger.debug("Monitor try connect");
                    connect();
                }
            };

            private AndroidBluetoothService.OnStateChangeListener stateListener = new AndroidBluetoothService.OnStateChangeListener() {
                @Override
                public void onStateChanged(int state) {
                    logger.debug("Monitor onBluetoothStateChange: {}", state);
                    // Every state other than STATE_ON, including the turning-on and turning-off
                    // transitions, takes the else branch.
                    if (BluetoothAdapter.STATE_ON == state) {
                        connect();
                    } else {
                        try {
                            // A failure to enable is only logged. BLUETOOTH_OFF is reported
                            // whether or not enabling succeeded.
                            AndroidBluetoothService.enableBluetooth();
                        } catch (BluetoothException e) {
                            logger.error("Monitor onBluetoothStateChange", e);
                        }
                        notifyDriverStatus(DriverStatus.BLUETOOTH_OFF);

                    }
                }
            };

            @Override
            public void start() {
                // A second start while the pool is still running does nothing, so the state
                // listener is not registered twice.
                if (CommonUtils.isThreadPoolActive(executor)) {
                    return;
                }
                AndroidBluetoothService.addStateChangeListener(stateListener);
                // A single worker thread means runs of the monitor task never overlap.
                executor = new ScheduledThreadPoolExecutor(1, new CustomThreadFactory("CentermBluetoothDriverMonitorExecutor"), new ThreadPoolExecutor.DiscardOldestPolicy());
                // The first run starts immediately. After each run finishes, the task waits the
                // monitor interval in milliseconds, so a slow connect pushes back the next check.
                executor.scheduleWithFixedDelay(monitorTask, 0L, mConnectionParameter.getMonitorInterval(), TimeUnit.MILLISECONDS);
            }
        };
    }
}
