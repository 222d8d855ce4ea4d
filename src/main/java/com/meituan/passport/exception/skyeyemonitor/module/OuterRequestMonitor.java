/*
 * Reports two bare events to SkyeyeCenter with no data map: normal login initialised or not
 * initialised. The init event uses reportData with an empty description, and the other uses
 * reportWithMap.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

public class OuterRequestMonitor implements IPassportMonitor {
    @Override
    public String getBizName() {
        return "biz_passport";
    }

    @Override
    public String getName() {
        return "outer_request";
    }

    public void reportLoginInit() {
        SkyeyeCenter.reportData(getBizName(), getName(), "normal_login_init", "", null);
    }

    public void reportLoginNotInit() {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "normal_login_not_init", null);
    }
}
