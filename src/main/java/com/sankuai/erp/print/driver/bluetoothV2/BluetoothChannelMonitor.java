/*
 * Watches a Bluetooth printer with two single-thread schedulers. One runs the reconnect task and
 * goes with the system Bluetooth and device listeners. The other polls the channel for status and
 * hardware info and hands both to the driver. start() registers the listeners, creates the
 * reconnect pool if none is active, then starts channel polling. release() sets the released flag
 * and shuts both pools down; the flag also blocks later polling and restarts. The listener and
 * task classes reach back into this object's package-visible fields to restart or stop channel
 * polling.
 */
package com.sankuai.erp.print.driver.bluetoothV2;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 配对状态、连接状态、打印状态监控
 */
class BluetoothChannelMonitor implements Monitor {

    /**
     * Set only by release() and checked by start, startChannelMonitor, pollStatus and the poll
     * task; nothing shown sets it back to false, so a released monitor stays stopped.
     */
    protected final AtomicBoolean released;

    final BluetoothDriverV2 driver;

    /**
     * The same instance is scheduled on monitorExecutor and later removed from it by identity, so
     * it must stay this one object.
     */
    final SafeRunnable bluetoothTask;

    // 蓝牙状态改变监听
    private AndroidBluetoothService.OnStateChangeListener stateListener;
    // 蓝牙配对和连接状态改变的监听
    private AndroidBluetoothService.OnDeviceStateListener deviceListener;

    BluetoothChannelMonitor(final BluetoothDriverV2 driver) {
        this.driver = driver;
        this.released = new AtomicBoolean(false);
        this.bluetoothTask = new BluetoothReconnectTask(this);

        this.stateListener = new BluetoothStateListener(this);
        this.deviceListener = new BluetoothDeviceStateListener(this);
    }

    /**
     * Runs ChannelPollTask; listeners shut it down and startChannelMonitor builds a new one when
     * the current pool is no longer active.
     */
    ScheduledThreadPoolExecutor channelExecutor;

    /**
     * Runs bluetoothTask; created only in start, and only when no active pool exists.
     */
    ScheduledThreadPoolExecutor monitorExecutor;

    /**
     * shutdownNow interrupts a running task and drops queued ones; a null pool is only logged, so
     * callers may pass a pool that was never created.
     */
    final void shutdownExecutor(final ScheduledThreadPoolExecutor myExecutor) {
        if (myExecutor != null) {
            BluetoothDriverV2.logger.debug("SyncChannelMonitorV2(" + hashCode() + "): thread shutdown Executor(" + myExecutor
                    .hashCode() + ")");
            myExecutor.shutdownNow();
        } else {
            BluetoothDriverV2.logger.debug("SyncChannelMonitorV2(" + hashCode() + "): Executor为null，不能shutdown");
        }
    }

    /**
     * Reads status and hardware info while holding the channel lock, and rechecks released inside
     * it so nothing is read after release. Notifications go out after the lock is dropped, so
     * driver callbacks never run while it is held.
     */
    protected void pollStatus() {
        DriverStatus drStatus;
        DriverHardWareInfo drHardWareInfo;
        synchronized (this.driver.channel) {
            if (released.get()) {
                return;
            }
            drStatus = this.driver.channel.monitor();
            drHardWareInfo = this.driver.channel.queryDriverHardWareInfo();
        }
        this.driver.notifyDriverStatus(drStatus);
        this.driver.notifyDriverHardWareInfo(drHardWareInfo);
    }

    /**
     * Returns early while the current pool is still active, so a repeat call from start or
     * onAclConnected does not create a second polling pool.
     */
    public void startChannelMonitor() {
        if (CommonUtils.isThreadPoolActive(channelExecutor)) {
            BluetoothDriverV2.logger.debug("SyncChannelMonitorV2(" + hashCode() + "):myExecutor(" + channelExecutor
                    .hashCode() + ") already exits!!");
            return;
        }
        BluetoothDriverV2.logger.debug("SyncChannelMonitorV2(" + hashCode() + "):myExecutor begin create!!");
        if (released.get()) {
            return;
        }
        channelExecutor = new ScheduledThreadPoolExecutor(1,
                new CustomThreadFactory("ChannelMonitorExecutorV2"),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        BluetoothDriverV2.logger.debug("SyncChannelMonitorV2(" + hashCode() + "):myExecutor create done and begin start!! + Executor:" +
                channelExecutor
                        .hashCode());
        // The first poll runs at once (delay 0), and each later poll starts one monitor interval,
        // in milliseconds, after the previous one finishes.
        channelExecutor
                .scheduleWithFixedDelay(new ChannelPollTask(this), 0, this.driver.parameter.getConnectionParameter()
                        .getMonitorInterval(), TimeUnit.MILLISECONDS);
        BluetoothDriverV2.logger.debug("SyncChannelMonitorV2(" + hashCode() + "):myExecutor(" + channelExecutor
                .hashCode() + ") start done!!");
    }

    @Override
    public void release() {
        // The flag is set before the pools stop, so a poll or start racing with this call returns
        // instead of reading the channel or building new pools.
        BluetoothDriverV2.logger.debug("SyncChannelMonitorV2(" + hashCode() + "):begin release");
        released.set(true);
        shutdownExecutor(monitorExecutor);
        shutdownExecutor(channelExecutor);
    }

    @Override
    public void start() {
        if (released.get()) {
            return;
        }
        // Listeners are added only together with a new reconnect pool, so they are not registered
        // again while that pool is active. Channel polling is requested on every call that passes
        // the released check.
        if (!CommonUtils.isThreadPoolActive(monitorExecutor)) {
            // 监听配对和连接的变化
            AndroidBluetoothService.addStateChangeListener(stateListener);
            AndroidBluetoothService.addDeviceStateListener(deviceListener);

            monitorExecutor = new ScheduledThreadPoolExecutor(1,
                    new CustomThreadFactory("BluetoothDriverMonitorExecutor"),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
            monitorExecutor.scheduleWithFixedDelay(bluetoothTask, 0,
                    this.driver.parameter.getConnectionParameter().getMonitorInterval(), TimeUnit.MILLISECONDS);
        }
        // 启动打印通道的状态监听
        startChannelMonitor();
    }

}
