/*
 * Reports operator login dialog events to SkyeyeCenter under one module name: its display, the
 * ways it is dismissed, token and login failures, and login success. Dismissal and
 * passport-exception events forward the caller's map unchanged. The show, token-failure,
 * other-error and success reports build their own map from plain arguments or an ApiException, so
 * callers need not assemble one.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import android.text.TextUtils;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.HashMap;
import java.util.Map;

public class OperatorLoginDialogMonitor implements IPassportMonitor {

    @Override
    public String getBizName() {
        return "biz_passport";
    }

    @Override
    public String getName() {
        return "passport_operator_login_dialog";
    }

    /**
     * cidType is 0 when privacyUseAgain matches one of three fixed identifiers and 1 otherwise,
     * including when it is null, since TextUtils.equals accepts null without throwing.
     */
    public void reportShow(String privacyUseAgain) {
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.equals("c_group_htprgnei", privacyUseAgain)
                || TextUtils.equals("c_group_h8tgwbjm", privacyUseAgain)
                || TextUtils.equals("c_ozo3qpt", privacyUseAgain)) {
            map.put("cidType", "0");
        } else {
            map.put("cidType", "1");
        }

        SkyeyeCenter.reportWithMap(getBizName(), getName(), "operator_login_dialog_show", map);
    }

    public void reportClickOuterSpace(Map<String, Object> map) {
        SkyeyeCenter.reportData(getBizName(), getName(), "operator_login_dialog_click_outer_space", "点击蒙层", map);
    }


    public void reportClickClose(Map<String, Object> map) {
        SkyeyeCenter.reportData(getBizName(), getName(), "operator_login_dialog_click_close", "点击关闭按钮", map);
    }

    public void reportClickBack(Map<String, Object> map) {
        SkyeyeCenter.reportData(getBizName(), getName(), "operator_login_dialog_click_back", "点击返回键", map);
    }

    /**
     * The map is sent even if message or operatorType is null, and code is boxed to an Integer.
     */
    public void reportGetTokenFailed(int code, String message, String operatorType) {
        Map<String, Object> args = new HashMap<>();
        args.put("code", code);
        args.put("message", message);
        args.put("operatorType", operatorType);
        SkyeyeCenter.reportData(getBizName(), getName(), "operator_login_dialog_get_token_failed", "获取 token 失败", args);
    }

    public void reportMeituanLoginPassportException(Map<String, Object> map) {
        SkyeyeCenter.reportData(getBizName(), getName(), "operator_login_dialog_meituan_login_passport_exception", "401~405错误", map);
    }

    /**
     * A null exception skips the report entirely, unlike the success report, which always sends.
     */
    public void reportMeituanLoginOtherError(ApiException e, String operatorType) {
        if (e == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", e.code);
        map.put("message", e.getMessage());
        map.put("type", e.type);
        map.put("operatorType", operatorType);

        SkyeyeCenter.reportData(getBizName(), getName(), "operator_login_dialog_meituan_login_other", "其它异常", map);
    }

    public void reportLoginSuccess(String operatorType) {
        Map<String, Object> map = new HashMap<>();
        map.put("operatorType", operatorType);
        SkyeyeCenter.reportData(getBizName(), getName(), "operator_login_dialog_login_success", "一键登录成功", map);
    }
}
