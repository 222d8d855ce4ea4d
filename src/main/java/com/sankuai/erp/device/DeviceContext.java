/*
 * Creates one IDeviceService per integer type on first use and caches it for later calls. Only
 * TYPE_COM is supported; any other type throws.
 */
package com.sankuai.erp.device;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceContext {

    public static final int TYPE_COM = 0;


    private static final ConcurrentHashMap<Integer, IDeviceService> services =
            new ConcurrentHashMap<Integer, IDeviceService>();


    /**
     * Synchronized on the class, so the check-then-create in findService runs once per type. A
     * type with no service, such as 1, throws UnsupportedOperationException.
     */
    public static synchronized IDeviceService getService(int deviceType) {
        IDeviceService deviceService = findService(deviceType);
        if (deviceService == null) {
            throw new UnsupportedOperationException("未支持类型");
        }
        return deviceService;
    }


    private static IDeviceService findService(int deviceType) {
        IDeviceService deviceService = services.get(deviceType);
        if (deviceService != null) {
            return deviceService;
        }
        if (deviceType == TYPE_COM) {
            deviceService = new ComDeviceServiceImpl();
            services.put(deviceType, deviceService);
        }
        return deviceService;
    }
}
