/*
 * Names a monitor for IPassportMonitor: its business name is always BIZ_PASSPORT and its own name
 * always OUTER_MOP_OPERATOR, from SkyEyeMonitorConstants.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorConstants;

public class MopOperatorMonitor implements IPassportMonitor {

    @Override
    public String getBizName() {
        return SkyEyeMonitorConstants.BIZ_PASSPORT;
    }

    @Override
    public String getName() {
        return SkyEyeMonitorConstants.OUTER_MOP_OPERATOR;
    }
}
