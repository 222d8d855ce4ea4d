/*
 * Reports success or failure of the get-mobile step for module "chinamobile_login_get_mobile",
 * passing the caller's map straight through to SkyeyeCenter as the event data.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.Map;

public class ChinaMobileLoginGetMobileMonitor implements IPassportMonitor {

    /**
     * Adds no fields of its own; the event holds whatever the caller put in the map.
     */
    public void reportFailed(Map<String, Object> map) {
        String desc = "预取号失败";
        SkyeyeCenter.reportData(getBizName(), getName(), "chinamobile_login_get_mobile_failed", desc, map);
    }

    public void reportSuccess(Map<String, Object> map) {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "chinamobile_login_get_mobile_success", map);
    }

    @Override
    public String getName() {
        return "chinamobile_login_get_mobile";
    }

    @Override
    public String getBizName() {
        return "biz_passport";
    }
}
