/*
 * Reports token failures and login success for module "chinamobile_login" to SkyeyeCenter.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class ChinaMobileLoginMonitor implements IPassportMonitor {

    /**
     * Builds its own map, storing the int type under "code" and desc under "message": type 2 with
     * desc "timeout" gives code=2, message=timeout. No "type" key is written, unlike the
     * ApiException-based monitors.
     */
    public void reportTokenFailed(int type, String desc) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", type);
        map.put("message", desc);
        SkyeyeCenter.reportData(getBizName(), getName(), "chinamobile_login_get_token_failed", "获取 token 失败", map);
    }

    public void reportSuccess(Map<String, Object> map) {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "chinamobile_login_success", map);
    }

    @Override
    public String getName() {
        return "chinamobile_login";
    }

    @Override
    public String getBizName() {
        return "biz_passport";
    }
}
