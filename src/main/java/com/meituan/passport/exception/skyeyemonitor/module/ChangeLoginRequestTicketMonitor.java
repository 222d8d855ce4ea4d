/*
 * Reports the outcome of the change-login ticket request under module "changeLogin_requestTicket";
 * failures share one description whether or not an exception is given.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class ChangeLoginRequestTicketMonitor implements IPassportMonitor {

    public void reportFailed(ApiException e) {
        String desc = "不返回 ticket";
        // A null exception still produces the failed event, with a null map; otherwise code,
        // message and type from the exception go into a new map under the same event key.
        if (e == null) {
            SkyeyeCenter.reportData(getBizName(), getName(), "changeLogin_requestTicket_failed", desc, null);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", e.code);
        map.put("message", e.getMessage());
        map.put("type", e.type);
        SkyeyeCenter.reportData(getBizName(), getName(), "changeLogin_requestTicket_failed", desc, map);
    }

    public void reportSuccess() {
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "changeLogin_requestTicket_success", null);
    }

    @Override
    public String getName() {
        return "changeLogin_requestTicket";
    }

    @Override
    public String getBizName() {
        return "biz_passport";
    }
}
