/*
 * Reports whether the ticket fetch in change-login failed or succeeded, under module
 * "changeLogin_getTicket"; both events pass null as the map, so they carry no extra data.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

public class ChangeLoginGetTicketMonitor implements IPassportMonitor {

    /**
     * Takes no arguments, so no failure detail can be recorded.
     */
    public void reportFailed() {
        String desc = "获取 ticket 失败";
        SkyeyeCenter.reportData(getBizName(), getName(), "changeLogin_getTicket_failed", desc, null);
    }

    public void reportSuccess() {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "changeLogin_getTicket_success", null);
    }

    @Override
    public String getName() {
        return "changeLogin_getTicket";
    }

    @Override
    public String getBizName() {
        return "biz_passport";
    }
}
