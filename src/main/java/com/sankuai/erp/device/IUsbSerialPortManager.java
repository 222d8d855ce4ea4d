/*
 * Finds, claims and releases serial/USB devices by type or by name. findDevice takes a list of
 * names to exclude.
 */
package com.sankuai.erp.device;

import java.util.List;

public interface IUsbSerialPortManager {

    String[] listPortNames();


    Device findDevice(DeviceType type, List<String> list);


    Device findDeviceByName(DeviceType type, String deviceName);

    void releaseDevice(Device device);


    void releaseDeviceByName(String deviceName);


    Device findAnyDevice(DeviceType type);
}
