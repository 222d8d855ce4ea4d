/*
 * Sends a login result string to the next screen and turns SSO session data into JSON strings.
 * startLoginActivity checks the shared renewal state first and then the global login pattern to
 * choose which activity receives the result. The three JSON builders write the same seven keys,
 * taken from a response, a stored SSOInfo or raw values, so anything that parses them sees one
 * shape.
 */
package com.meituan.ssologin.utils.business;

import android.app.Activity;

import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.entity.SSOInfo;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.activity.JTLoginActivity;
import com.meituan.ssologin.view.activity.RenewalSsoActivity;
import com.meituan.ssologin.view.activity.VerifyAccountAndPhoneActivity;
import com.meituan.ssologin.view.activity.VerifySMSAndPhoneActivity;

import org.json.JSONObject;

public class AcHelper {
    public static void startLoginActivity(Activity activity, String loginInfo) {
        Utils.logDebug(activity, "startActivity loginInfo : " + loginInfo);
        // An ssoid renewal in progress overrides the login pattern: the result goes to the renewal
        // screen and the pattern is never checked.
        if (RenewalSsoidInstance.instance.getRenewing()) {
            RenewalSsoActivity.startWithResult(activity, loginInfo);
            return;
        }
        // Patterns 1 and 2 each start one screen. Any other value falls through, so for it the
        // method only logs.
        if (1 == GlobalLoginPattern.getLoginPattern()) {
            JTLoginActivity.startOtherLoginSuccess(activity, loginInfo);
        } else if (2 == GlobalLoginPattern.getLoginPattern()) {
            // Within pattern 2, the agent's select-account flag chooses between the SMS-and-phone
            // screen and the account-and-phone verification screen.
            if (SsoLoginAgent.getInstance().isSelectAccountLoginEnabled()) {
                VerifySMSAndPhoneActivity.startLoginResultReturn(activity, loginInfo);
            } else {
                VerifyAccountAndPhoneActivity.startWithLoginResult(activity, loginInfo);
            }
        }
    }

    public static boolean isDxClientIdMatched() {
        // Returns false when the agent has no builder. Otherwise it compares the app's stored DX
        // client id with the builder's client id using equals.
        return SsoLoginAgent.getInstance().getBuilder() != null && AppInfo.getInstance().getDxClientId().equals(SsoLoginAgent.getInstance().getBuilder().getClientId());
    }

    /**
     * If a put throws, the exception is logged and the keys added so far are still returned, so
     * the result can be partial JSON rather than an error. The key names must stay identical to
     * those in the other two builders.
     */
    public static String loginDataToJson(LoginResponse.Data data) {
        JSONObject json = new JSONObject();
        try {
            json.put("ssoid", data.getSsoid());
            json.put("tgc", data.getTgc());
            json.put("tgcCookieExpireTime", data.getTgcCookieExpireTime());
            json.put("tgcCookieName", data.getTgcCookieName());
            json.put("account", data.getAccount());
            json.put("firstLoginType", data.getFirstLoginType());
            json.put("ssoIdExpireTime", data.getSsoIdExpireTime());
        } catch (Exception e) {
            Utils.logException(e);
        }
        return json.toString();
    }

    public static String ssoInfoToJson(SSOInfo ssoInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("ssoid", ssoInfo.getSsoid());
            json.put("tgc", ssoInfo.getTgc());
            json.put("tgcCookieExpireTime", ssoInfo.getTgcCookieExpireTime());
            json.put("tgcCookieName", ssoInfo.getTgcCookieName());
            json.put("account", ssoInfo.getAccount());
            json.put("firstLoginType", ssoInfo.getFirstLoginType());
            json.put("ssoIdExpireTime", ssoInfo.getSsoIdExpireTime());
        } catch (Exception e) {
            Utils.logException(e);
        }
        return json.toString();
    }

    /**
     * For example, buildSsoJson("s", "t", 3600, "n", "a", "f", 0L) gives
     * {"ssoid":"s","tgc":"t","tgcCookieExpireTime":3600,...,"ssoIdExpireTime":0}. With org.json, a
     * null string argument removes that key instead of writing null.
     */
    public static String buildSsoJson(String ssoid, String tgc, int tgcCookieExpireTime, String tgcCookieName, String account, String firstLoginType, long ssoIdExpireTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("ssoid", ssoid);
            json.put("tgc", tgc);
            json.put("tgcCookieExpireTime", tgcCookieExpireTime);
            json.put("tgcCookieName", tgcCookieName);
            json.put("account", account);
            json.put("firstLoginType", firstLoginType);
            json.put("ssoIdExpireTime", ssoIdExpireTime);
        } catch (Exception e) {
            Utils.logException(e);
        }
        return json.toString();
    }

    public static void handleLoginResponse(Activity activity, LoginResponse loginResponse) {
    }
}
