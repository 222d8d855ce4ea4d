/*
 * Reports success or failure of the get-mobile step for module "chinatelecom_login_get_mobile",
 * passing the caller's map straight through to SkyeyeCenter.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.Map;

public class ChinaTeleLoginGetMobileMonitor implements IPassportMonitor {

    /**
     * Its fixed description differs from the one in ChinaMobileLoginGetMobileMonitor; the caller's
     * map is sent as is, with no fields added.
     */
    public void reportFailed(Map<String, Object> map) {
        String desc = "电信一键登录预取号失败";
        SkyeyeCenter.reportData(getBizName(), getName(), "chinatelecom_login_get_mobile_failed", desc, map);
    }

    public void reportSuccess(Map<String, Object> map) {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "chinatelecom_login_get_mobile_success", map);
    }

    @Override
    public String getName() {
        return "chinatelecom_login_get_mobile";
    }

    @Override
    public String getBizName() {
        return "biz_passport";
    }
}
