/*
 * Runs registered DeviceChecker instances against serial and U2S devices on a thread pool whose
 * work queue is a DelayQueue. checkDevice queues a CheckTask. The task skips devices that are
 * already known (unless forced) or already being checked. It then runs checkers in ascending
 * priority until one returns a KnownDevice with a non-empty type, and repeats rounds for checkers
 * registered meanwhile. It stores the result in KnownDeviceManager and reports it through
 * CheckResultCallback. A recoverable CnxException schedules a delayed retry, counted per device
 * name in the static retryCounts; that map and runningChecks together answer isPending.
 */
package com.sankuai.peripheral.manage.check;

import com.sankuai.peripheral.annotation.NotNull;
import com.sankuai.peripheral.annotation.Nullable;
import com.sankuai.peripheral.manage.CnxException;
import com.sankuai.peripheral.manage.Device;
import com.sankuai.peripheral.manage.KnownDevice;
import com.sankuai.peripheral.manage.KnownDeviceManager;
import com.sankuai.peripheral.manage.MLog;
import com.sankuai.peripheral.manage.constant.CheckMode;
import com.sankuai.peripheral.manage.constant.Configs;
import com.sankuai.peripheral.util.CollectionUtils;
import com.sankuai.peripheral.util.Strings;
import com.sankuai.peripheral.util.Threads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * <p>
 * 管理和调度各个项目的设备检查器
 */
public class DeviceCheckManager {
    private static final String TAG = "DeviceCheckManager";

    private static final int CORE_POOL_SIZE = 10;
    private static final int KEEP_ALIVE_MILLIS = 5000;
    /**
     * Base retry delay, added again on each retry: the task state goes from 500 to 1000, so the
     * first retry task is built with 1000, the next with 1500, then 2000.
     */
    private static final int RETRY_DELAY_MILLIS = 500;
    /**
     * Counts 0 through 9 each allow one more attempt, so a device gets at most ten retries before
     * its result is reported as final.
     */
    private static final int MAX_RETRIES = 10;

    /**
     * Retries made so far, keyed by device name; the entry is removed once a check ends without
     * asking for a retry.
     */
    protected static final Map<String, Integer> retryCounts =
            Collections.synchronizedMap(new HashMap<String, Integer>());

    /**
     * 此来表示设备正在被Checker检查，防止多次触发状态变化，加入了很多Checker，来占用了很多处理线程
     * 检查完毕后，将此设备名移除
     */
    protected static final Set<String> runningChecks =
            Collections.synchronizedSet(new HashSet<String>());

    /**
     * Kept sorted by ascending priority after every change; its monitor also orders the updates to
     * runningChecks made around a check.
     */
    private final List<DeviceChecker> checkers = new ArrayList<>();
    private final Executor executor;
    private final KnownDeviceManager knownDeviceManager;
    private final CheckResultCallback callback;

    public DeviceCheckManager(KnownDeviceManager knownDeviceManager, CheckResultCallback callback) {
        // Tasks pass through DelayQueue, so a task that is Delayed stays queued until due;
        // DiscardPolicy drops rejected tasks without an error.
        ThreadPoolExecutor executor = Threads
                .newThreadPool("CheckExecutor", CORE_POOL_SIZE, CORE_POOL_SIZE, KEEP_ALIVE_MILLIS,
                        new DelayQueue<Runnable>(),
                        new ThreadPoolExecutor.DiscardPolicy());
        // Lets even core threads end after the keep-alive, so an idle manager holds no threads.
        executor.allowCoreThreadTimeOut(true);
        this.executor = executor;
        this.knownDeviceManager = knownDeviceManager;
        this.callback = callback;
    }

    public void checkDevice(Device device, boolean forced) {
        // Other device types are neither checked nor reported to the callback.
        if (device.type == Device.Type.SERIAL || device.type == Device.Type.U2S) {
            CheckTask task = new CheckTask(device, forced);
            executor.execute(task);
        }
    }

    /**
     * The priority is shifted by the mode's offset, then the checker is added only if no
     * registered checker has the same uniqueId. The list is re-sorted so lower values run first;
     * the return value tells whether it was added.
     */
    public boolean register(CheckMode checkMode, DeviceChecker checker) {
        MLog.debug(TAG, "Register " + checker.getUniqueId());
        checker.setPriority(checker.getPriority() + checkMode.priorityOffset);
        synchronized (checkers) {
            if (!checkers.contains(checker)) {
                checkers.add(checker);
                Collections.sort(checkers);
                return true;
            }
            MLog.info(TAG, "Checker[" + checker.getUniqueId() + "] has registered.");
            return false;
        }
    }

    /**
     * Removes every entry equal by uniqueId, not only the same instance.
     */
    public void unregister(DeviceChecker checker) {
        MLog.debug(TAG, "Unregister " + checker.getUniqueId());
        synchronized (checkers) {
            Iterator<DeviceChecker> it = checkers.iterator();
            while (it.hasNext()) {
                if (it.next().equals(checker)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * True while a check for this name runs or a retry is counted for it; state is keyed by name,
     * so devices sharing a name share it.
     */
    public static boolean isPending(String deviceName) {
        return runningChecks.contains(deviceName) || retryCounts.containsKey(deviceName);
    }

    private class CheckTask extends SafeDelayRunnable {

        private final Device device;
        private final boolean force;
        /**
         * Delay this task was created with; a retry adds RETRY_DELAY_MILLIS to it for the next
         * task.
         */
        private long delayMillis = RETRY_DELAY_MILLIS;

        public CheckTask(Device device, boolean force) {
            this.device = device;
            this.force = force;
        }

        public CheckTask(Device device, boolean force, long delayMillis) {
            super(delayMillis);
            this.device = device;
            this.force = force;
            this.delayMillis = delayMillis;
        }

        @Override
        protected void onDue() {
            // With the old plan active, the task ends without checking or calling back.
            if (Configs.isOldPlan()) {
                return;
            }
            List<DeviceChecker> checkedCheckers = new ArrayList<>();
            List<DeviceChecker> oldCheckers = new ArrayList<>();
            List<DeviceChecker> invalidCheckers = new ArrayList<>();
            KnownDevice knownDevice = null;
            boolean retry = false;

            // The known-device test, the running test and marking the name as running share one
            // lock, so two tasks for the same name cannot both start.
            synchronized (checkers) {
                if (knownDeviceManager.containsDevice(device) && !force) {
                    MLog.info(TAG, device.deviceName + " is a known device.");
                    return;
                }
                if (runningChecks.contains(device.deviceName)) {
                    MLog.info(TAG, "To check " + device.deviceName + " task has running.");
                    return;
                }

                runningChecks.add(device.deviceName);
                // Snapshot, so checkers registered during the check do not disturb this round's
                // iteration.
                oldCheckers.addAll(checkers);
                // The previous result is dropped before checking, so a forced check that finds
                // nothing leaves the device unknown.
                knownDeviceManager.removeKnownDevice(device);
            }

            try {
                checking:
                while (true) {
                    Iterator<DeviceChecker> it = oldCheckers.iterator();
                    while (it.hasNext()) {
                        DeviceChecker checker = it.next();
                        try {
                            knownDevice = checker.check(device);
                        } catch (InvalidCheckerException e) {
                            // Invalid checkers are collected and removed from the shared list at
                            // the end; checking goes on with the next checker.
                            invalidCheckers.add(checker);
                        } catch (CnxException e) {
                            // A connection error stops all checking; the error's recoverable flag
                            // decides whether a retry follows.
                            retry = e.error.recoverable;
                            break checking;
                        } catch (Exception e) {
                            MLog.error(TAG, "Device[" + device.deviceName +
                                    "] has an exception when checking.", e);
                        }

                        // A result with an empty type does not stop the loop, and the next
                        // checker's result replaces it.
                        if (knownDevice != null && Strings.isNotEmpty(knownDevice.deviceType)) {
                            break checking;
                        }
                    }

                    // Checkers registered while checking are run in a further round
                    boolean hasNewCheck;
                    synchronized (checkers) {
                        checkedCheckers.addAll(oldCheckers);
                        // Next round = current list minus every checker already run by this task,
                        // sorted by priority.
                        Set<DeviceChecker> newCheckers = new HashSet<>(checkers);
                        newCheckers.removeAll(checkedCheckers);
                        oldCheckers.clear();
                        oldCheckers.addAll(newCheckers);
                        Collections.sort(oldCheckers);
                        hasNewCheck = CollectionUtils.isNotEmptyCollection(oldCheckers);
                        if (!hasNewCheck) {
                            runningChecks.remove(device.deviceName);
                        }
                    }
                    if (!hasNewCheck) {
                        break;
                    }
                    MLog.debug(TAG, "发现" + oldCheckers.size() + "新checker");
                }
            } finally {
                // Runs even after an unexpected exception, so the name does not stay in
                // runningChecks.
                synchronized (checkers) {
                    if (CollectionUtils.isNotEmptyCollection(invalidCheckers)) {
                        checkers.removeAll(invalidCheckers);
                        Collections.sort(checkers);
                    }

                    runningChecks.remove(device.deviceName);
                }
            }

            // Only a result that KnownDevice.isValid accepts is stored; the callback still gets
            // whatever was found, including null.
            if (KnownDevice.isValid(knownDevice)) {
                knownDeviceManager.putDevice(device, knownDevice);
            }

            Integer times;
            synchronized (retryCounts) {
                // Without a retry, the count is cleared and the result is reported once.
                if (!retry) {
                    retryCounts.remove(device.deviceName);
                    callback.onResult(force, device, knownDevice);
                    return;
                }
                times = retryCounts.get(device.deviceName);
                times = times == null ? 0 : times;
                // Example: after ten retries the stored count is 10, so the next recoverable
                // failure reports and stops.
                if (times >= MAX_RETRIES) {
                    MLog.warn(TAG, "The number of retries exceeded the upper limit");
                    retryCounts.remove(device.deviceName);
                    callback.onResult(force, device, knownDevice);
                    return;
                }
                times++;
                retryCounts.put(device.deviceName, times);
                delayMillis += RETRY_DELAY_MILLIS;
            }
            // A retry still reports the interim result, so one device can produce several
            // callbacks.
            callback.onResult(force, device, knownDevice);
            MLog.info(TAG,
                    "Retry to check " + device.deviceName + " for " + times + " time");
            // runningChecks no longer holds the name, so the new task can start when due.
            executor.execute(new CheckTask(device, force, delayMillis));
        }
    }

    public interface CheckResultCallback {
        void onResult(boolean forced, @NotNull Device device, @Nullable KnownDevice knownDevice);
    }
}
