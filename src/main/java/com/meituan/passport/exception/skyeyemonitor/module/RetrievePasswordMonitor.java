/*
 * Reports password retrieval outcomes to SkyeyeCenter. Success forwards the caller's map, and
 * failure builds a map from an ApiException and splits it into two event keys by error code.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class RetrievePasswordMonitor implements IPassportMonitor {
    /**
     * A failure with either of these two codes goes to the userset_error event instead of the
     * generic failed event.
     */
    public static final int ERROR_CODE_PASSWORD_NOT_COMPLIANT_1 = 101016;
    public static final int ERROR_CODE_PASSWORD_NOT_COMPLIANT_2 = 101084;

    @Override
    public String getBizName() {
        return "biz_passport";
    }

    @Override
    public String getName() {
        return "retrieve_password";
    }

    public void reportSuccess(Map<String, Object> map) {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "retrieve_password_success", map);
    }

    /**
     * A null exception reports nothing. For example, code 101084 gives
     * retrieve_password_userset_error, and any other code gives retrieve_password_failed.
     */
    public void reportFailure(ApiException e) {
        if (e == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", e.code);
        map.put("message", e.getMessage());
        map.put("type", e.type);

        if (e.code == ERROR_CODE_PASSWORD_NOT_COMPLIANT_1
                || e.code == ERROR_CODE_PASSWORD_NOT_COMPLIANT_2) {
            SkyeyeCenter.reportData(getBizName(), getName(), "retrieve_password_userset_error", "密码设置不合规范", map);
        } else {
            SkyeyeCenter.reportData(getBizName(), getName(), "retrieve_password_failed", "找回密码失败", map);
        }
    }
}
