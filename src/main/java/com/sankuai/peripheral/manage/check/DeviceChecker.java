/*
 * Defines checkers that try to identify a Device: check logs and delegates to the subclass's
 * doCheck, which returns a KnownDevice or null and may throw CnxException. Identity is the
 * uniqueId alone, through equals and hashCode, while ordering uses the mutable priority, so a
 * sorted list runs lower values first. Priority can be changed only from this package, which is
 * how DeviceCheckManager applies a check-mode offset at registration.
 */
package com.sankuai.peripheral.manage.check;

import com.sankuai.peripheral.annotation.NotNull;
import com.sankuai.peripheral.annotation.Nullable;
import com.sankuai.peripheral.manage.CnxException;
import com.sankuai.peripheral.manage.Device;
import com.sankuai.peripheral.manage.KnownDevice;
import com.sankuai.peripheral.manage.MLog;
import com.sankuai.peripheral.manage.ValueDef;
import com.sankuai.peripheral.manage.constant.CheckPriority;
import com.sankuai.peripheral.util.Nulls;

/**
 * <p>
 * 自动检查设备类型的实现接口
 * <p>
 * 这不是一个线程安全的类
 */
public abstract class DeviceChecker implements Comparable<DeviceChecker> {
    private static final String TAG = "DeviceChecker";

    private final String uniqueId;
    @ValueDef(CheckPriority.class)
    private int priority;

    public DeviceChecker(String uniqueId) {
        this.uniqueId = uniqueId;
        // Priority used when the caller gives none.
        this.priority = 40;
    }

    /**
     * @param uniqueId 标识此Checker
     * @param priority 优先级
     */
    public DeviceChecker(String uniqueId, int priority) {
        Nulls.requireNonNull(uniqueId, "uniqueId is null.");
        this.uniqueId = uniqueId;
        this.priority = priority;
    }

    /**
     * @param device 待校验的设备
     * @return 校验结果，设备类型, 或null
     */
    @Nullable
    public final KnownDevice check(@NotNull Device device) throws CnxException {
        MLog.debug(TAG, "check device[" + device.deviceName + "] with checker[" + getUniqueId() + "]");
        return doCheck(device);
    }

    protected abstract KnownDevice doCheck(@NotNull Device device) throws CnxException;

    @Override
    public final int compareTo(DeviceChecker other) {
        // Example: priorities 10 and 40 give -30, so the checker at 10 sorts first; equal
        // priorities compare as 0 and keep their list order under Collections.sort.
        return priority - other.priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Package-private and final, so only classes in this package can change the order of a
     * checker.
     */
    final void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceChecker)) {
            return false;
        }
        DeviceChecker other = (DeviceChecker) o;

        // Two checkers with the same id are equal even when they are different subclasses.
        return uniqueId.equals(other.uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    public String getUniqueId() {
        return uniqueId;
    }

}
