/*
 * Keeps a printer's status current with two single-thread schedulers, started at the connection's
 * monitor interval with the first run immediate. monitorExecutor runs LPCBluetoothStatusTask,
 * which retries the connection while the driver is DISCONNECT. myExecutor runs
 * LPCBluetoothExecutorTask, whose reportStatus queries the printer and publishes driver status,
 * hardware info and completion of the last job. The listeners built here stop or restart
 * myExecutor on system Bluetooth events. release sets the released flag, which the start paths and
 * polling check, and shuts both executors down.
 */
package com.sankuai.erp.print.driver.bluetoothV2.ReliableTSPL;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.LruCache;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService;

import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LPC 蓝牙监视器
 */
class LPCBluetoothMonitor implements Monitor {

    final LPCBluetoothDriver2 driver;
    ScheduledThreadPoolExecutor monitorExecutor;
    /**
     * Polling executor; recreated by startMyExecutor whenever the previous one is no longer
     * active, and shut down by the listeners on unbond or Bluetooth off.
     */
    ScheduledThreadPoolExecutor myExecutor;
    final SafeRunnable statusCheckTask;
    private final String driverStatusKey = "DriverStatus";
    private final String jobStatusKey = "JobStatus";
    private final LPCBluetoothTransmitter.Index index;
    /**
     * Pending job per query index, obtained from the transmitter; reportStatus removes the entry
     * once the printer reports the job DONE.
     */
    private final LruCache<Short, LPCBluetoothTransmitter.LastJobStatus> lastJobStatusCache;
    //自身是否已释放
    protected final AtomicBoolean released;
    private AndroidBluetoothService.OnStateChangeListener stateChangeListener;
    private AndroidBluetoothService.OnDeviceStateListener deviceStateListener;

    LPCBluetoothMonitor(LPCBluetoothDriver2 driver) {
        this.driver = driver;
        // Requires driver.transmitter to exist already and to be an LPCBluetoothTransmitter, or
        // the cast or call fails.
        this.index = ((LPCBluetoothTransmitter) driver.transmitter).getIndex();
        this.lastJobStatusCache = ((LPCBluetoothTransmitter) driver.transmitter).getLastJobStatusCache();
        this.released = new AtomicBoolean(false);
        this.statusCheckTask = new LPCBluetoothStatusTask(this);
        stateChangeListener = new LPCBluetoothStateListener(this);
        deviceStateListener = new LPCBluetoothDeviceListener(this);
    }


    /**
     * shutdownNow also interrupts a running task; a null executor is only logged.
     */
    final void shutdownExecutor(ScheduledThreadPoolExecutor executor) {
        // 关闭Executor中的monitor任务
        if (executor != null) {
            LPCBluetoothDriver2.LOGGER.info("LPCBluetoothMonitorV2(" + hashCode() + "): thread shutdown Executor(" + executor.hashCode() + ")");
            executor.shutdownNow();
        } else {
            LPCBluetoothDriver2.LOGGER.info("LPCBluetoothMonitorV2(" + hashCode() + "): Executor为null，不能shutdown");
        }
    }

    protected void reportStatus() {
        DriverStatus nowStatus;
        Map<String, Object> params;
        DriverHardWareInfo driverHardWareInfo;
        LPCBluetoothChannel channel = driver.channel;

        // Locking the channel keeps the status and hardware queries together; released is checked
        // again after taking the lock, so a release made while waiting skips the query.
        synchronized (driver.channel) {
            if (released.get()) {
                return;
            }
            params = channel.detectDriverAndJob(index.getValue());
            driverHardWareInfo = driver.channel.queryDriverHardWareInfo();
        }

        nowStatus = (DriverStatus) params.get(driverStatusKey);

        driver.notifyDriverStatus(nowStatus);
        driver.notifyDriverHardWareInfo(driverHardWareInfo);

        //将打印的Job状态取出
        LPCBluetoothTransmitter.LastJobStatus lastJobStatus = lastJobStatusCache.get(index.getValue());
        if (lastJobStatus == null) {
            return;
        }
        JobStatus jobStatus = (JobStatus) params.get(jobStatusKey);
        String jobId = lastJobStatus.getJobId();
        // Only DONE completes the job; TIMEOUT or FAULT leave the cache entry. Because the channel
        // maps unlisted nonzero byte values such as 5 to DONE, those also complete it.
        if (jobStatus != null && jobStatus == JobStatus.DONE) {
            lastJobStatusCache.remove(index.getValue());
            driver.notifyJobStatus(jobId, JobStatus.DONE);
        }
    }

    public void startMyExecutor() {
        // 如果 ScheduledExecutor 仍在运行，就不继续创建Executor
        if (CommonUtils.isThreadPoolActive(myExecutor)) {
            LPCBluetoothDriver2.LOGGER.info("LPCBluetoothMonitorV2("
                            + hashCode() + "):myExecutor(" + myExecutor.hashCode() + ") already exits!!");
            return;
        }
        LPCBluetoothDriver2.LOGGER.info("LPCBluetoothMonitorV2(" + hashCode() + "):myExecutor begin create!!");
        // A released monitor never creates a new executor, even when the previous one has stopped.
        if (released.get()) {
            return;
        }
        myExecutor = new ScheduledThreadPoolExecutor(1,
                new CustomThreadFactory("ChannelMonitorExecutorV2"),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        LPCBluetoothDriver2.LOGGER.info("LPCBluetoothMonitorV2(" + hashCode() + "):myExecutor create done and begin start!! + Executor:" + myExecutor.hashCode());
        // With one thread and a fixed delay counted from the end of each run, a slow query
        // postpones the next poll instead of overlapping it.
        myExecutor.scheduleWithFixedDelay(
                new LPCBluetoothExecutorTask(this),
                0,
                driver.parameter.getConnectionParameter().getMonitorInterval(),
                TimeUnit.MILLISECONDS
        );
        LPCBluetoothDriver2.LOGGER.info("LPCBluetoothMonitorV2(" + hashCode() + "):myExecutor(" + myExecutor.hashCode() + ") start done!!");
    }

    @Override
    public void release() {
        LPCBluetoothDriver2.LOGGER.info("LPCBluetoothMonitorV2(" + hashCode() + "):begin release");
        // The flag is set before shutting down so a poll already running returns at its next
        // check.
        released.set(true);
        shutdownExecutor(monitorExecutor);
        shutdownExecutor(myExecutor);
    }

    @Override
    public void start() {
        if (released.get()) {
            return;
        }
        //注册系统蓝牙状态监听
        if (!CommonUtils.isThreadPoolActive(monitorExecutor)) {
            AndroidBluetoothService.addStateChangeListener(stateChangeListener);
            AndroidBluetoothService.addDeviceStateListener(deviceStateListener);
            monitorExecutor = new ScheduledThreadPoolExecutor(1,
                    new CustomThreadFactory("BluetoothDriverMonitorExecutor"),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
            monitorExecutor.scheduleWithFixedDelay(
                    statusCheckTask,
                    0,
                    driver.parameter.getConnectionParameter().getMonitorInterval(),
                    TimeUnit.MILLISECONDS
            );
        }
        // Called on every start; its own active check prevents a second polling executor.
        startMyExecutor();
    }
}
