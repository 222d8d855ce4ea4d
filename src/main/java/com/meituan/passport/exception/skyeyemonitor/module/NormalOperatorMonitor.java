/*
 * Reports whether fetching the mobile number succeeded, forwarding the caller's map. Success goes
 * through reportWithMap without a description, and failure goes through reportData with a fixed
 * description.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.Map;

public class NormalOperatorMonitor implements IPassportMonitor {
    @Override
    public String getBizName() {
        return "biz_passport";
    }

    @Override
    public String getName() {
        return "normal_operator_show";
    }

    public void reportGetMobileSuccess(Map<String, Object> map) {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "chinamobile_normal_get_mobile_success", map);
    }

    public void reportGetMobileFailed(Map<String, Object> map) {
        SkyeyeCenter.reportData(getBizName(), getName(), "chinamobile_normal_get_mobile_failed", "预取号失败", map);
    }

}
