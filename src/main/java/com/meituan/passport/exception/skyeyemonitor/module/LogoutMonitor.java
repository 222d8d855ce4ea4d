/*
 * Reports logouts to SkyeyeCenter: a normal logout sends its event with no data map, and an
 * abnormal one sends a fixed description plus the raw map the caller passes.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;

public class LogoutMonitor implements IPassportMonitor {

    @Override
    public String getBizName() {
        return "biz_passport";
    }

    @Override
    public String getName() {
        return "passport_logout";
    }

    public void reportNormalLogout() {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "passport_logout_normal", null);
    }

    public void reportAbnormalLogout(HashMap map) {
        SkyeyeCenter.reportData(getBizName(), getName(), "passport_logout_abnormal", "被动退登", map);
    }
}
