/*
 * Accepts a device only when its brand, model, vendor id and product id all equal the fixed
 * constants. No I/O with the device is involved.
 */
package com.sankuai.erp.device;

public class KeXianDeviceFilter implements DeviceFilter {

    private static final int VID = 6790;
    private static final int PID = 29987;
    public static final String BRAND = "Newsmy";

    public static final String MODEL = "S16";

    @Override
    public boolean accept(Device usbDevice) {
        // The constants are on the left of equals, so a null brand or model gives false instead of
        // throwing.
        if (BRAND.equals(usbDevice.getBrand())
                && MODEL.equals(usbDevice.getModel())
                && VID == usbDevice.getVid()
                && PID == usbDevice.getPid()) {
            return true;
        }
        return false;
    }
}
