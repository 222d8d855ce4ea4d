/*
 * Decides whether a device belongs to a device type, as checked by the manager's filter pass.
 */
package com.sankuai.erp.device;

public interface DeviceFilter {

    boolean accept(Device usbDevice);
}
