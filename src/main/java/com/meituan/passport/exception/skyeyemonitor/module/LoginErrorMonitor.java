/*
 * Reports login errors to SkyeyeCenter, choosing the event key from the numeric error code; the
 * caller's data map is passed on as given.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;

import java.util.Map;

public class LoginErrorMonitor implements IPassportMonitor {

    @Override
    public String getBizName() {
        return "biz_passport";
    }

    @Override
    public String getName() {
        return "login_error";
    }

    /**
     * Only codes 401 through 405 are reported, each with the key login_error_ plus the code and
     * the code text as its description. For example, 403 yields login_error_403, while 400 or 406
     * fall to default and send nothing.
     */
    public void reportLoginError(int code, Map<String, Object> map) {
        switch (code) {
            case 401:
                SkyeyeCenter.reportData(getBizName(), getName(), "login_error_401", "401", map);
                break;
            case 402:
                SkyeyeCenter.reportData(getBizName(), getName(), "login_error_402", "402", map);
                break;
            case 403:
                SkyeyeCenter.reportData(getBizName(), getName(), "login_error_403", "403", map);
                break;
            case 404:
                SkyeyeCenter.reportData(getBizName(), getName(), "login_error_404", "404", map);
                break;
            case 405:
                SkyeyeCenter.reportData(getBizName(), getName(), "login_error_405", "405", map);
                break;
            default:
                break;
        }
    }
}
