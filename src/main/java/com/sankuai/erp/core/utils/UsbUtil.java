/*
 * Non-instantiable check of whether a driver model is MTPRT_58A or MTPRT_80A; the constructor
 * throws even when invoked reflectively.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.DriverModel;

public class UsbUtil {

    private UsbUtil() {
        throw new UnsupportedOperationException("unsupport");
    }

    public static boolean isSupportedDriver(final DriverModel driverModel) {
        return CommonUtils.isEqualNullSafe(driverModel, DriverModel.MTPRT_58A) ||
                CommonUtils.isEqualNullSafe(driverModel, DriverModel.MTPRT_80A);
    }
}
