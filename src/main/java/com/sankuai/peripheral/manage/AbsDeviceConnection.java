/*
 * A base class for device connections that holds the open lifecycle and leaves the device I/O to
 * subclass hooks. open calls flush. flush waits for any pending device check, rejects a changed
 * device type, acquires the exclusive lock through ExclusiveManager, then calls onOpen and applies
 * any stored DeviceConfig. Reads and writes check bounds, map a timeout of 0 to Integer.MAX_VALUE,
 * and return -1 while closed. close releases the lock and calls onClose once per open.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.annotation.NotNull;
import com.sankuai.peripheral.manage.check.DeviceCheckManager;
import com.sankuai.peripheral.manage.constant.CnxError;
import com.sankuai.peripheral.manage.constant.InstanceType;
import com.sankuai.peripheral.util.Strings;
import com.sankuai.peripheral.util.Threads;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbsDeviceConnection implements DeviceConnection {
    private static final String TAG = "DeviceConnection";
    /**
     * A bulk timeout of 0 becomes this value, and the convenience read and write methods always
     * pass it.
     */
    private static final int maxTimeout = Integer.MAX_VALUE;
    private static final int retryIntervalMillis = 100;
    /**
     * This caps the wait for a pending device check; polling every 100 units means about 70 checks
     * before giving up.
     */
    private static final int openTimeoutMillis = 7000;
    /**
     * The state flag that flush and close flip with compareAndSet, so each open-close cycle has
     * exactly one owner of the transitions.
     */
    protected final AtomicBoolean opened = new AtomicBoolean();
    protected final ExclusiveManager exclusiveManager;
    protected final String deviceName;
    protected final KnownDeviceManager knownDeviceManager;
    protected final Exclusive exclusive;
    /**
     * This holds the last configure argument and is applied on every successful open.
     */
    protected DeviceConfig config = null;

    AbsDeviceConnection(ExclusiveManager exclusiveManager, KnownDeviceManager knownDeviceManager, String deviceName, Exclusive exclusive) {
        this.exclusiveManager = exclusiveManager;
        this.knownDeviceManager = knownDeviceManager;
        this.deviceName = deviceName;
        this.exclusive = exclusive;
    }

    /**
     * For example, with a 10-byte buffer, offset 8 and len 3, 8+3=11 > 10 throws. With offset 8
     * and len 2 the call passes.
     */
    private void checkRange(byte[] buffer, int offset, int len) {
        // Check Range
        if (len < 0 || offset < 0 || offset + len > buffer.length) {
            throw new IllegalArgumentException("Data start or length out of bounds.");
        }
    }

    @Override
    public int bulkWrite(@NotNull byte[] buffer, int offset, int len, int timeout) {
        checkRange(buffer, offset, len);
        // A nonzero timeout, including a negative one, is passed through unchanged.
        if (timeout == 0) {
            return opened.get() ? writeData(buffer, offset, len, maxTimeout) : -1;
        } else {
            return opened.get() ? writeData(buffer, offset, len, timeout) : -1;
        }
    }

    @Override
    public int bulkRead(@NotNull byte[] buffer, int offset, int len, int timeout) {
        checkRange(buffer, offset, len);
        if (timeout == 0) {
            return opened.get() ? readData(buffer, offset, len, maxTimeout) : -1;
        } else {
            return opened.get() ? readData(buffer, offset, len, timeout) : -1;
        }
    }

    @Override
    public void close() {
        // Only the call that flips the flag from true to false releases, so repeated or concurrent
        // close calls do nothing.
        if (!opened.compareAndSet(true, false)) {
            return;
        }
        // The lock is released before onClose runs the subclass teardown.
        exclusiveManager.release(deviceName);
        onClose();
    }

    @Override
    public void flush() throws CnxException {
        // 等待设备检查结束，超时则视为设备被占用
        long start = System.currentTimeMillis();
        // Once the exclusive is locked the wait is skipped. Otherwise it polls until the check is
        // no longer pending or openTimeoutMillis elapses, and that timeout is reported as
        // DEVICE_IN_USE.
        while (!exclusive.isLocked() && DeviceCheckManager.isPending(this.deviceName)) {
            if (System.currentTimeMillis() - start > openTimeoutMillis) {
                MLog.debug(TAG, System.currentTimeMillis() + "," + start);
                throw new CnxException(CnxError.DEVICE_IN_USE);
            }
            Threads.sleep(retryIntervalMillis);
        }

        // The flag is claimed before any resource is taken, so a second flush returns early, and
        // each failure below resets it.
        if (!opened.compareAndSet(false, true)) {
            MLog.info(TAG, deviceName + " has opened.");
            return;
        }

        // 检查设备类型是否发生变化
        KnownDevice knownDevice = knownDeviceManager.get(deviceName);
        // Refuses to open when the remembered device type differs from the one this connection was
        // created for; no device is remembered on first use.
        if (knownDevice != null && Strings.isNotEqual(knownDevice.deviceType, exclusive.deviceType)) {
            opened.set(false);
            throw new CnxException(CnxError.DEVICE_TYPE_MISMATCH);
        }

        // 上独占锁
        if (!exclusiveManager.acquire(deviceName, exclusive)) {
            opened.set(false);
            throw new CnxException(CnxError.DEVICE_IN_USE);
        }

        // Only CnxException from onOpen or applyConfig triggers the rollback below.
        try {
            // 打开设备
            onOpen();

            // 初始化设备参数
            if (config != null) {
                applyConfig(config);
            }
        } catch (CnxException e) {
            // 释放独占锁
            exclusiveManager.release(deviceName);

            // 尝试关闭设备， 防止打开了一半没关闭
            try {
                // Teardown errors are ignored so that the original CnxException is the one
                // rethrown.
                onClose();
            } catch (Exception ignore) {
            }

            // 重置打开状态至初始值
            opened.set(false);

            throw e;
        }
    }

    /**
     * This only logs a connection that was garbage-collected while still open; it does not close
     * it.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (opened.get()) {
                MLog.warn(TAG, "Warning: " + deviceName + "has not closed.");
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * The config is stored before any check, so even when the check throws it is kept and applied
     * at the next open. While open, only NEW_ASYNC configs are applied immediately.
     */
    @Override
    public void configure(@NotNull DeviceConfig config) {
        this.config = config;
        if (opened.get()) {
            if (this.config.instanceType != InstanceType.NEW_ASYNC) {
                throw new IllegalArgumentException("如果要修改串口实现方案，请在open()之前setConfig()");
            }
            applyConfig(this.config);
        }
    }

    /**
     * Turns flush's CnxException into a false return and logs the reason.
     */
    @Override
    public boolean open() {
        try {
            flush();
            return true;
        } catch (CnxException e) {
            MLog.info(TAG, "Fail to open " + deviceName + ", because " + e.getMessage());
            return false;
        }
    }

    /**
     * These four convenience overloads wait without a practical limit, via maxTimeout.
     */
    @Override
    public int read(@NotNull byte[] buffer) {
        return bulkRead(buffer, 0, buffer.length, maxTimeout);
    }

    @Override
    public int write(@NotNull byte[] data) {
        return bulkWrite(data, 0, data.length, maxTimeout);
    }

    @Override
    public int read(@NotNull byte[] buffer, int offset, int len) {
        return bulkRead(buffer, offset, len, maxTimeout);
    }

    @Override
    public int write(@NotNull byte[] data, int offset, int len) {
        return bulkWrite(data, offset, len, maxTimeout);
    }

    /**
     * Delegates entirely to the subclass, without touching the opened flag or the lock.
     */
    @Override
    public void reset() {
        onRelease();
    }

    @Override
    public boolean isOpen() {
        // True only when this object considers itself open and the subclass reports the underlying
        // device open.
        return opened.get() && isDeviceOpen();
    }

    public abstract void onRelease();

    protected abstract boolean isDeviceOpen();

    protected abstract void onClose();

    protected abstract void onOpen() throws CnxException;

    protected abstract int readData(@NotNull byte[] buffer, int offset, int len, int timeout);

    protected abstract void applyConfig(DeviceConfig config);

    protected abstract int writeData(@NotNull byte[] data, int offset, int len, int timeout);
}
