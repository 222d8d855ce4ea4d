/*
 * Opens the password-recovery web page in an in-app web view. The URL is built from the configured
 * base URL, a fixed path and query parameters. Both entry points add os, client_id and loginName,
 * and the second also adds mobile details supplied by the caller. Parameters taken from the
 * response data are added only when i is positive and data is non-null.
 */
package com.meituan.ssologin.utils.business;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.ssologin.HostFactory;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.activity.CommonWebViewActivity;

public class SsoHelper {
    private static String forgetPasswordPath = "pass/forget/verify-mobile";

    public static void openForgetPassword(Activity activity, String loginName, int i, LoginResponse.Data data) {
        Uri.Builder builder = Uri.parse(buildForgetPasswordUrl()).buildUpon();
        builder.appendQueryParameter("os", "android");
        // The agent's builder must be set, because getClientId is called on it directly.
        builder.appendQueryParameter("client_id", SsoLoginAgent.getInstance().getBuilder().getClientId());
        builder.appendQueryParameter("loginName", loginName);
        if (i > 0 && data != null) {
            builder.appendQueryParameter("type", data.getType());
            builder.appendQueryParameter("mobile", data.getMobile());
            builder.appendQueryParameter("interCode", data.getInterCode());
        }
        Utils.logDebug(activity, "forgetPassword url: " + builder.build().toString());
        CommonWebViewActivity.start(activity, builder.build().toString());
    }

    public static void openForgetPasswordWithMobile(Activity activity, String loginName, String mobile, String interCode, int i, LoginResponse.Data data) {
        Uri.Builder builder = Uri.parse(buildForgetPasswordUrl()).buildUpon();
        builder.appendQueryParameter("os", "android");
        builder.appendQueryParameter("client_id", SsoLoginAgent.getInstance().getBuilder().getClientId());
        builder.appendQueryParameter("loginName", loginName);
        // Empty or null mobile and interCode values are left out rather than sent as empty
        // parameters.
        if (!TextUtils.isEmpty(mobile)) {
            builder.appendQueryParameter("mobile", mobile);
        }
        if (!TextUtils.isEmpty(interCode)) {
            builder.appendQueryParameter("interCode", interCode);
        }
        // appendQueryParameter adds rather than replaces. If mobile was passed and data is used
        // too, the URL carries two mobile parameters, for example mobile=A&mobile=B.
        if (i > 0 && data != null) {
            builder.appendQueryParameter("type", data.getType());
            builder.appendQueryParameter("mobile", data.getMobile());
            builder.appendQueryParameter("interCode", data.getInterCode());
        }
        Utils.logDebug("SsoHelper", "forgetPassword url: " + builder.build().toString());
        CommonWebViewActivity.start(activity, builder.build().toString());
    }

    private static String buildForgetPasswordUrl() {
        return HostFactory.getHosts().getBaseUrl() + forgetPasswordPath;
    }
}
