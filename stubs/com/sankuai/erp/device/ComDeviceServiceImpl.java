// Stand-in for the print library's serial (COM) port service, a device: this host has no serial ports, so it lists none and opens none.
package com.sankuai.erp.device;

import java.util.Collections;
import java.util.List;

public class ComDeviceServiceImpl implements IDeviceService {

    @Override
    public List<DeviceInfos> listDevices(DeviceTypeEnum type) {
        return Collections.emptyList();
    }

    @Override
    public Device openDevice(String deviceName, DeviceTypeEnum deviceTypeEnum) {
        return null;
    }
}
