/*
 * Maps device names to the KnownDevice an upper layer recorded for them, reachable through a
 * Device or by name directly.
 */
package com.sankuai.peripheral.manage;

/**
 * 上层判断遍历过设备的DP信息，提供mapping机制
 *
 */
public interface KnownDeviceManager {
    boolean containsDevice(Device device);

    KnownDevice getKnownDevice(Device device);

    KnownDevice removeKnownDevice(Device device);

    void putDevice(Device device, KnownDevice knownDevice);

    void putDeviceByName(String deviceName, KnownDevice knownDevice);

    KnownDevice get(String deviceName);

    KnownDevice remove(String deviceName);

}
