/*
 * Puts the Bluetooth printer driver together. The channel address is the suffix parsed from mPuid,
 * jobs are built with the default processor chain for the instruction set, and a
 * BluetoothTransmitter sends them. The monitor calls connect() at a fixed delay while the driver
 * is neither OK nor CONNECTING. It also listens to adapter and device events: it reconnects when
 * Bluetooth turns on and reports BLUETOOTH_OFF or DISCONNECT otherwise. start() registers the
 * listeners and schedules the retry task, and release() removes them and stops the executor.
 */
package com.sankuai.erp.print.driver.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BluetoothDriver extends AbstractDriver<CommonJobBuilder> {
    private static final Logger logger = LoggerFactory.getLogger("BluetoothDriver");

    public BluetoothDriver(String puid, DriverParams params,
                           DriverParameter parameter, DriverType driverType, DriverInstructionSet instructionSet) {
        super(puid, params, parameter, driverType, instructionSet);
    }

    @Override
    protected Channel getChannel() {
        // Each call makes a new channel for the address that PuidUtils.parseSuffix takes from
        // mPuid, the same value the device listeners compare against.
        return new BluetoothChannel(PuidUtils.parseSuffix(mPuid));
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        return new CommonJobBuilder(mDriverRecords, ProcessorHandler.buildDefaultProcessorChain(mDriverInstructionSet));
    }

    @Override
    protected Transmitter getTransmitter() {
        // This driver is passed as the Notifier, so job status updates from the transmitter go to
        // the driver.
        return new BluetoothTransmitter(mPuid, mDriverRecords,
                mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Monitor getMonitor() {
        return new Monitor() {
            // Created in start() and null before that, which is why onAclConnected checks it.
            ScheduledThreadPoolExecutor executor;
            // Runs on each tick. Once the driver is CONNECTING or OK, it asks the executor to
            // remove the task and returns without connecting; otherwise it calls connect().
            SafeRunnable task = new SafeRunnable() {
                @Override
                public void doRun() {
                    if (mStatus == DriverStatus.CONNECTING || mStatus == DriverStatus.OK) {
                        executor.remove(this);
                        return;
                    }
                    connect();
                }
            };
            // STATE_ON starts an immediate connect(); every other adapter state, including the
            // turning-on and turning-off states, is reported as BLUETOOTH_OFF.
            private AndroidBluetoothService.OnStateChangeListener stateListener = new AndroidBluetoothService.OnStateChangeListener() {
                @Override
                public void onStateChanged(int status) {
                    if (BluetoothAdapter.STATE_ON == status) {
                        connect();
                    } else {
                        notifyDriverStatus(DriverStatus.BLUETOOTH_OFF);
                    }
                }
            };
            // Each callback acts only for the device whose address equals this driver's puid
            // suffix.
            private AndroidBluetoothService.OnDeviceStateListener deviceListener = new AndroidBluetoothService.OnDeviceStateListener() {
                @Override
                public void onAclConnected(BluetoothDevice device) {
                    if (TextUtils.equals(PuidUtils.parseSuffix(mPuid), device.getAddress())) {
                        if (executor != null) {
                            // Once the link layer is up for this printer, the retry task is
                            // dropped from the executor.
                            executor.remove(task);
                        }
                    }
                }

                @Override
                public void onAclDisconnected(BluetoothDevice device) {
                    if (TextUtils.equals(PuidUtils.parseSuffix(mPuid), device.getAddress())) {
                        // 处于正在连接中的状态，不切换连接状态
                        if (mStatus != DriverStatus.CONNECTING) {
                            notifyDriverStatus(DriverStatus.DISCONNECT);
                        }
                    }
                }

                @Override
                public void onBondStateChanged(BluetoothDevice device) {
                    if (TextUtils.equals(PuidUtils.parseSuffix(mPuid), device.getAddress())) {
                        // Any bond state change for this device, whether bonding or unbonding, is
                        // reported as DISCONNECT.
                        notifyDriverStatus(DriverStatus.DISCONNECT);
                    }
                }
            };

            @Override
            public void release() {
                // Listeners are removed before shutdown, so adapter or device events no longer
                // call connect() after release.
                AndroidBluetoothService.removeStateChangeListener(stateListener);
                AndroidBluetoothService.removeDeviceStateListener(deviceListener);
                if (CommonUtils.isThreadPoolActive(executor)) {
                    executor.shutdownNow();
                }
            }

            @Override
            public void start() {
                // Calling start() again while the executor is running does nothing, so listeners
                // are not registered twice.
                if (CommonUtils.isThreadPoolActive(executor)) {
                    return;
                }

                AndroidBluetoothService.addStateChangeListener(stateListener);
                AndroidBluetoothService.addDeviceStateListener(deviceListener);
                // A single worker thread runs the retry task, so connect() attempts from this
                // monitor never overlap.
                executor = new ScheduledThreadPoolExecutor(1,
                        new CustomThreadFactory("BluetoothDriverMonitorExecutor"),
                        new ThreadPoolExecutor.DiscardOldestPolicy());
                // The first run is immediate; each later run starts the monitor interval, in
                // milliseconds, after the previous run ends.
                executor.scheduleWithFixedDelay(task, 0, mConnectionParameter.getMonitorInterval(), TimeUnit.MILLISECONDS);
            }
        };
    }
}
