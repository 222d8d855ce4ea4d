/*
 * Lists devices of a port type and opens a device by name.
 */
package com.sankuai.erp.device;

import java.util.List;

public interface IDeviceService {

    List<DeviceInfos> listDevices(DeviceTypeEnum type);

    Device openDevice(String deviceName, DeviceTypeEnum deviceTypeEnum);
}
