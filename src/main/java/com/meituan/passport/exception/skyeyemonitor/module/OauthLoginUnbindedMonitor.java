/*
 * Reports unbinded OAuth login outcomes to SkyeyeCenter. Success and risk rejection forward the
 * caller's map, while other errors build one from an ApiException.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class OauthLoginUnbindedMonitor implements IPassportMonitor {
    @Override
    public String getBizName() {
        return "biz_passport";
    }

    @Override
    public String getName() {
        return "oauth_login_unbinded";
    }

    public void reportLoginSuccess(Map<String, Object> map) {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "oauth_login_unbinded_success", map);
    }

    public void reportRiskRejection(Map<String, Object> map) {
        SkyeyeCenter.reportData(getBizName(), getName(), "oauth_login_unbinded_risk_rejection", "风控拒绝", map);
    }

    /**
     * A null exception still reports the event, but with an empty map, so oauthType is recorded
     * only when an exception is present.
     */
    public void reportOtherError(ApiException e, String oauthType) {
        Map<String, Object> map = new HashMap<>();
        if (e != null) {
            map.put("code", e.code);
            map.put("message", e.getMessage());
            map.put("type", e.type);
            map.put("oauth_type", oauthType);
        }

        SkyeyeCenter.reportData(getBizName(), getName(), "oauth_login_unbinded_other", "其它异常", map);
    }
}
