/*
 * Stores KnownDevice entries in a ConcurrentHashMap keyed by device name; the Device-taking
 * methods key on deviceName, so a Device and its name reach the same entry.
 */
package com.sankuai.peripheral.manage;

import java.util.concurrent.ConcurrentHashMap;

class KnownDeviceManagerImpl implements KnownDeviceManager {

    /**
     * ConcurrentHashMap rejects null keys and values, so a null device name or a null KnownDevice
     * makes a put throw NullPointerException, and a null name makes lookups throw too.
     */
    private final ConcurrentHashMap<String, KnownDevice> devices = new ConcurrentHashMap<>();

    @Override
    public boolean containsDevice(Device device) {
        return devices.containsKey(device.deviceName);
    }

    @Override
    public KnownDevice getKnownDevice(Device device) {
        return devices.get(device.deviceName);
    }

    @Override
    public KnownDevice removeKnownDevice(Device device) {
        return devices.remove(device.deviceName);
    }

    @Override
    public void putDevice(Device device, KnownDevice knownDevice) {
        // Replaces any earlier mapping for the same name.
        devices.put(device.deviceName, knownDevice);
    }

    @Override
    public void putDeviceByName(String deviceName, KnownDevice knownDevice) {
        devices.put(deviceName, knownDevice);
    }

    @Override
    public KnownDevice get(String deviceName) {
        return devices.get(deviceName);
    }

    @Override
    public KnownDevice remove(String deviceName) {
        return devices.remove(deviceName);
    }
}
