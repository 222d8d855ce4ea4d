/*
 * Reports the token refresh lifecycle to SkyeyeCenter: begin, success and failure. Begin and
 * success send no data, while failure derives both the event key and the map from the given error.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class RefreshTokenMonitor implements IPassportMonitor {

    @Override
    public String getBizName() {
        return "biz_passport";
    }

    @Override
    public String getName() {
        return "refresh_token";
    }

    public void reportRefreshSuccess() {
        SkyeyeCenter.reportData(getBizName(), getName(), "refresh_token_success", "刷新成功", null);
    }

    /**
     * Only an ApiException yields a map of code, message and type; the event key starts as
     * failed_other and is narrowed for 401 or 403, so 403 gives refresh_token_failed_403 and 500
     * stays failed_other. Any other Throwable, or null, reports failed_other with no map.
     */
    public void reportRefreshFailure(Throwable e) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            Map<String, Object> map = new HashMap<>();
            map.put("code", apiException.code);
            map.put("message", apiException.getMessage());
            map.put("type", apiException.type);
            String event = "refresh_token_failed_other";

            if (apiException.code == 401) {
                event = "refresh_token_failed_401";
            } else if (apiException.code == 403) {
                event = "refresh_token_failed_403";
            }
            SkyeyeCenter.reportData(getBizName(), getName(), event, "刷新失败", map);
        } else {
            SkyeyeCenter.reportData(getBizName(), getName(), "refresh_token_failed_other", "刷新失败", null);
        }
    }

    public void reportRefreshBegin() {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "refresh_token_begin", null);
    }
}
