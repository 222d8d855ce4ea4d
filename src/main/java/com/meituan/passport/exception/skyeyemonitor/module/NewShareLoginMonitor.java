/*
 * Reports new share login outcomes to SkyeyeCenter with one event key per outcome. Success, risk
 * rejection and backend errors forward the caller's map, while other errors build the map from an
 * ApiException.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class NewShareLoginMonitor implements IPassportMonitor {
    @Override
    public String getBizName() {
        return "biz_passport";
    }

    @Override
    public String getName() {
        return "new_share_login";
    }


    public void reportLoginSuccess(Map<String, Object> map) {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "new_share_login_success", map);
    }

    public void reportRiskRejection(Map<String, Object> map) {
        SkyeyeCenter.reportData(getBizName(), getName(), "new_share_login_risk_rejection", "风控拒绝", map);
    }

    public void reportPassportException(Map<String, Object> map) {
        SkyeyeCenter.reportData(getBizName(), getName(), "new_share_login_passport_exception", "后台返回错误", map);
    }

    /**
     * Unlike the other exception reporters here, a null exception still sends the event, just with
     * an empty map. A non-null one also adds its toString text under the data key.
     */
    public void reportOtherError(ApiException e) {
        Map<String, Object> map = new HashMap<>();
        if (e != null) {
            map.put("code", e.code);
            map.put("message", e.getMessage());
            map.put("type", e.type);
            map.put("data", e.toString());
        }

        SkyeyeCenter.reportData(getBizName(), getName(), "new_share_login_other", "其它异常", map);
    }
}
