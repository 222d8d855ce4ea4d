/*
 * Reports identity verification outcomes to SkyeyeCenter under a shared business name and a module
 * name. Success forwards the caller's map unchanged, while failure builds its own map from an
 * ApiException and chooses one of two event keys by error code.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class IdentifyVerificationMonitor implements IPassportMonitor {

    @Override
    public String getBizName() {
        return "biz_passport";
    }

    @Override
    public String getName() {
        return "identify_verification";
    }

    public void reportVerificationSuccess(Map<String, Object> map) {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "identify_verification_success", map);
    }

    /**
     * A null exception reports nothing. For example, code 101203 goes to the moneycheck event and
     * code 500 goes to the generic failed event; both carry code, message and type.
     */
    public void reportVerificationFailure(ApiException e) {
        if (e == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", e.code);
        map.put("message", e.getMessage());
        map.put("type", e.type);

        if (e.code == 101202
                || e.code == 101203
                || e.code == 101211) {
            SkyeyeCenter.reportData(getBizName(), getName(), "identify_verification_moneycheck", "二次放号资产校验", map);
        } else {
            SkyeyeCenter.reportData(getBizName(), getName(), "identify_verification_failed", "二次放号失败", map);
        }
    }
}
