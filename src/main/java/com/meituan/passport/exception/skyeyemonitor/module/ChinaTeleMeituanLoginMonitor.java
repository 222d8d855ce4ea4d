/*
 * Reports results of the CHINATELECOM_MEITUAN_LOGIN flow: other errors taken from an ApiException,
 * success, and back-end errors passed in as a ready map.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class ChinaTeleMeituanLoginMonitor implements IPassportMonitor {

    public void reportOtherError(ApiException e) {
        // A null exception is ignored and nothing is reported; otherwise code, message and type go
        // into a new map.
        if (e == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("code", e.code);
        map.put("message", e.getMessage());
        map.put("type", e.type);
        SkyeyeCenter.reportData(getBizName(), getName(), "chinatelecom_meituan_login_other", "其它异常", map);
    }

    public void reportSuccess(Map<String, Object> map) {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "chinatelecom_meituan_login_success", map);
    }

    /**
     * The description cites a 401~405 range, unlike the one ChinaMobileMeituanLoginMonitor uses
     * for the same kind of event; the map comes from the caller as is.
     */
    public void reportPassportException(Map<String, Object> map) {
        SkyeyeCenter.reportData(getBizName(), getName(), "chinatelecom_meituan_login_passport_exception", "401~405错误", map);
    }

    @Override
    public String getName() {
        return "chinatelecom_meituan_login";
    }

    @Override
    public String getBizName() {
        return "biz_passport";
    }
}
