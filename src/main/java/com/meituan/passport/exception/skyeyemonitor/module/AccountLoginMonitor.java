/*
 * Reports account-and-password login outcomes to SkyeyeCenter under biz "biz_passport" and module
 * "account_login", with one event key per outcome.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class AccountLoginMonitor implements IPassportMonitor {

    /**
     * Copies code, message and type from the exception into a new map; a null exception is dropped
     * with no report at all, so not every call produces an event.
     */
    public void reportPasswordWrong(ApiException e) {
        if (e == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("code", e.code);
        map.put("message", e.getMessage());
        map.put("type", e.type);
        SkyeyeCenter.reportData(getBizName(), getName(), "account_login_password_wrong", "账号密码错误", map);
    }

    public void reportOtherError(ApiException e) {
        if (e == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("code", e.code);
        map.put("message", e.getMessage());
        map.put("type", e.type);
        SkyeyeCenter.reportData(getBizName(), getName(), "account_login_other", "其它异常", map);
    }

    /**
     * Success goes through reportWithMap, which takes no description, while the other outcomes use
     * reportData with a fixed description; the caller's map is passed straight through as the
     * event data.
     */
    public void reportSuccess(Map<String, Object> map) {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "account_login_success", map);
    }

    public void reportRiskRejection(Map<String, Object> map) {
        SkyeyeCenter.reportData(getBizName(), getName(), "account_login_risk_rejection", "风控拒绝", map);
    }

    public void reportPassportException(Map<String, Object> map) {
        SkyeyeCenter.reportData(getBizName(), getName(), "account_login_passport_exception", "后台返回错误", map);
    }

    @Override
    public String getName() {
        return "account_login";
    }

    @Override
    public String getBizName() {
        return "biz_passport";
    }
}
