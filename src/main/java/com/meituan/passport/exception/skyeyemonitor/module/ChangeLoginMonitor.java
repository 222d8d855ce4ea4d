/*
 * Reports change-login results to SkyeyeCenter under module "changeLogin", attaching exception
 * details to failures when an exception is given.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class ChangeLoginMonitor implements IPassportMonitor {

    public void reportFailed(ApiException e) {
        // Unlike AccountLoginMonitor, a null exception still sends the changeLogin_failed event,
        // only with a null map, so every call records one failure.
        if (e == null) {
            SkyeyeCenter.reportData(getBizName(), getName(), "changeLogin_failed", "换登失败", null);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", e.code);
        map.put("message", e.getMessage());
        map.put("type", e.type);
        SkyeyeCenter.reportData(getBizName(), getName(), "changeLogin_failed", "换登失败", map);
    }

    /**
     * Success carries no extra data.
     */
    public void reportSuccess() {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "changeLogin_success", null);
    }

    @Override
    public String getName() {
        return "changeLogin";
    }

    @Override
    public String getBizName() {
        return "biz_passport";
    }
}
