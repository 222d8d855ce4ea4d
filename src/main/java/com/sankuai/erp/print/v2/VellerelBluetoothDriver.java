/*
 * A Bluetooth driver for Vellerel printers that plugs Vellerel pieces into the BluetoothDriver
 * lifecycle, with a fixed default channel address and a Vellerel Bluetooth transmitter. Its
 * monitor has two parts. A single-thread scheduler reruns connect() every monitor interval while
 * the driver is neither CONNECTING nor OK, and a Bluetooth state listener reconnects when the
 * adapter turns on. In any other adapter state the listener tries to re-enable Bluetooth and
 * reports BLUETOOTH_OFF. The monitor's start() and release() register and remove that listener and
 * start and stop the scheduler.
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
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.parser.processor.JobProcessor;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService;
import com.sankuai.erp.print.driver.bluetooth.BluetoothChannel;
import com.sankuai.erp.print.driver.bluetooth.BluetoothDriver;
import com.sankuai.erp.print.driver.bluetooth.BluetoothException;
import com.sankuai.erp.print.driver.bluetooth.VellerelBluetoothTransmitter;
import com.sankuai.erp.print.utils.VellerelPrinterUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Vellerel 蓝牙驱动
 */
public class VellerelBluetoothDriver extends BluetoothDriver {

    /**
     * Package-visible, so other classes in this package can log under the same tag.
     */
    static final Logger LOGGER = LoggerFactory.getLogger("VellerelBluetoothDriver");

    /**
     * 默认MAC地址
     */
    private static final String DEFAULT_MAC_ADDRESS = "00:01:02:03:0A:0B";

    public VellerelBluetoothDriver(String puid, DriverParams driverParams,
                                DriverParameter parameter, DriverType driverType,
                                DriverInstructionSet driverInstructionSet) {
        super(puid, driverParams, parameter, driverType, driverInstructionSet);
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        // On a Vellerel device the base builder is kept. Elsewhere a CommonJobBuilder is built around
        // the Vellerel job processor.
        if (VellerelPrinterUtil.isVellerelDevice()) {
            return super.getBuilder();
        }
        JobProcessor processor = VellerelPrinterUtil.createCommonJobProcessor(mDriverInstructionSet);
        return new CommonJobBuilder(mDriverRecords, processor);
    }

    @Override
    protected Monitor getMonitor() {
        return new Monitor() {

            private ScheduledThreadPoolExecutor executor;

            private SafeRunnable monitorTask = new SafeRunnable() {
                @Override
                public void doRun() {
                    // When the driver is already connecting or connected, no new connect attempt
                    // is made on this tick.
                    if (mStatus == DriverStatus.CONNECTING || mStatus == DriverStatus.OK) {
                        executor.remove(this);
                    } else {
                        LOGGER.debug("Monitor try connect");
                        connect();
                    }
                }
            };

            private AndroidBluetoothService.OnStateChangeListener stateListener = new AndroidBluetoothService.OnStateChangeListener() {
                @Override
                public void onStateChanged(int state) {
                    LOGGER.warn("Monitor onBluetoothStateChange: {}", state);
                    // Only STATE_ON triggers a reconnect. Turning off, turning on and off all go
                    // to the enable attempt below.
                    if (BluetoothAdapter.STATE_ON == state) {
                        connect();
                    } else {
                        try {
                            AndroidBluetoothService.enableBluetooth();
                        } catch (BluetoothException e) {
                            LOGGER.error("Monitor onBluetoothStateChange", e);
                        }
                        //蓝牙未开启时，将驱动状态通知为蓝牙关闭
                        notifyDriverStatus(DriverStatus.BLUETOOTH_OFF);
                    }
                }
            };

            @Override
            public void start() {
                // This guard makes start() idempotent, so a second call does not register the
                // listener twice or create a second executor.
                if (CommonUtils.isThreadPoolActive(executor)) {
                    return;
                }

                AndroidBluetoothService.addStateChangeListener(stateListener);
                // DiscardOldestPolicy drops the oldest queued task rather than throwing if the
                // executor rejects one.
                executor = new ScheduledThreadPoolExecutor(1,
                        new CustomThreadFactory("VellerelBluetoothDriverMonitorExecutor"),
                        new ThreadPoolExecutor.DiscardOldestPolicy());

                // The initial delay of 0 runs the first connect check at once. After that, each
                // run waits a full interval after the previous one finishes.
                executor.scheduleWithFixedDelay(monitorTask, 0,
                        mConnectionParameter.getMonitorInterval(), TimeUnit.MILLISECONDS);
            }

            @Override
            public void release() {
                AndroidBluetoothService.removeStateChangeListener(stateListener);
                if (CommonUtils.isThreadPoolActive(executor)) {
                    // shutdownNow interrupts a connect that is running and drops pending runs. A
                    // later start() builds a fresh executor, because the guard sees this one as
                    // inactive.
                    executor.shutdownNow();
                }
            }
        };
    }

    @Override
    protected Channel getChannel() {
        // The channel always uses the fixed default address instead of one that is configured.
        return new BluetoothChannel(DEFAULT_MAC_ADDRESS);
    }

    @Override
    protected Transmitter getTransmitter() {
        // Passing this lets the transmitter report job and driver status back to this driver.
        return new VellerelBluetoothTransmitter(mPuid, mDriverRecords, mParameter,
                mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }
}
