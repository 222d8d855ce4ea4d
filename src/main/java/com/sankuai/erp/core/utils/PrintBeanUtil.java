/*
 * Copies a Driver's puid, brand, model, type and status into a new DriverTO.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.bean.DriverTO;

public class PrintBeanUtil {
    /**
     * 根据Driver转化成DriverTO
     */
    public static DriverTO toDriverTO(Driver driver) {
        DriverTO driverTO = new DriverTO();
        // A null driver yields an empty DriverTO, never null.
        if (driver == null) {
            return driverTO;
        }
        driverTO.setPuid(driver.getPuid());
        driverTO.setBrand(driver.getBrand());
        driverTO.setModel(driver.getModel());
        driverTO.setType(driver.getType());
        driverTO.setStatus(driver.getStatus());
        return driverTO;
    }
}
