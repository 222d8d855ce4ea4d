/*
 * Accepts a device when CommonWxChecker's probe receives the expected acknowledgement.
 */
package com.sankuai.erp.device;

public class DCBDeviceFilter implements DeviceFilter {

    private CommonWxChecker checker = new CommonWxChecker();


    @Override
    public boolean accept(Device usbDevice) {
        //发送探测指令，根据应答判断是否匹配
        return checker.checkDevice(usbDevice);
    }
}
