/*
 * Decides whether the V2 driver path applies: true only for a non-null ExtraParam whose
 * driverVersion is DriverVersion.V2.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.DriverVersion;
import com.sankuai.erp.core.bean.ExtraParam;

public class DriverCreateUtil {
    /**
     * 是否需要执行v2
     */
    public static boolean isDriverV2(ExtraParam extraParam) {
        if (extraParam == null) {
            return false;
        }
        return extraParam.driverVersion == DriverVersion.V2;
    }
}
