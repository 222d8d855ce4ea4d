/*
 * Reports whether one-tap operator login is switched on or off, sending the phone number with each
 * event and, when closed, the code as well.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import android.text.TextUtils;

import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class OperatorLoginSwitchMonitor implements IPassportMonitor {
    @Override
    public String getBizName() {
        return "biz_passport";
    }

    @Override
    public String getName() {
        return "passport_operator_login_switch";
    }

    public void reportSwitchClosed(String phoneNum, int code) {
        Map<String, Object> map = new HashMap<>();
        // TextUtils.isEmpty is true for null or empty input, so in both cases the key still
        // appears, holding the string null.
        map.put("phoneNum", TextUtils.isEmpty(phoneNum) ? "null" : phoneNum);
        map.put("code", code);
        SkyeyeCenter.reportData(getBizName(), getName(), "passport_operator_switch_closed", "一键登录开关关闭", map);
    }
    public void reportSwitchOpen(String phoneNum) {
        Map<String, Object> map = new HashMap<>();
        map.put("phoneNum", TextUtils.isEmpty(phoneNum) ? "null" : phoneNum);
        SkyeyeCenter.reportWithMap(getBizName(), getName(), "passport_operator_switch_open", map);
    }
}
