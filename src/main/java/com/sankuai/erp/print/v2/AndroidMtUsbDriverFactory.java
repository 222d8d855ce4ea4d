/*
 * Chooses the USB driver class for a device: when MtUsbUtil reports a matching USB printer for the
 * device and params, it builds MtAndroidUsbDriver, otherwise AndroidUsbDriver, passing the same
 * five arguments to either.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.DriverParameter;

public class AndroidMtUsbDriverFactory {

    public static Driver createDriver(String device, DriverParams driverParams, DriverParameter parameter, DriverType driverType, DriverInstructionSet driverInstructionSet) {
        if (MtUsbUtil.hasMatchingUsbPrinter(device, driverParams)) {
            return new MtAndroidUsbDriver(device, driverParams, parameter, driverType, driverInstructionSet);
        } else {
            return new AndroidUsbDriver(device, driverParams, parameter, driverType, driverInstructionSet);
        }
    }

}
