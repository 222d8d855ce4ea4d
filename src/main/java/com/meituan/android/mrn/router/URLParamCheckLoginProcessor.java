/*
 * Intercepts an MRN route intent whose URL asks for login and sends a logged-out user to a login
 * page first. processIntent checks the query parameters and uses resolvesToStandardActivity to
 * confirm the intent would open MRNStandardActivity inside this app. If the login checker then
 * reports no login, it starts login, rewrites the caller's intent to the login page URI and
 * returns true. After a successful login, the callback relaunches the original URL. A false return
 * leaves the intent unchanged.
 */
package com.meituan.android.mrn.router;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.logging.FLog;
import com.meituan.android.mrn.config.MRNStrategyManager;
import com.meituan.android.mrn.container.MRNStandardActivity;
import com.meituan.android.mrn.user.ILoginCheckCenter;
import com.meituan.android.mrn.user.IUserLoginListener;

/**
 * MRN 路由支持登录，跳转到这里进行处理。
 */
public class URLParamCheckLoginProcessor {

    /**
     * Resolves a copy of the intent limited to this app's package, so the caller's intent is not
     * modified. Returns true only when the resolved activity class name equals
     * MRNStandardActivity's.
     */
    private boolean resolvesToStandardActivity(Activity currentActivity, Intent originalIntent) {
        if (currentActivity == null) { return false; }

        PackageManager pm = currentActivity.getPackageManager();
        if (pm == null) { return false; }

        Intent resolveIntent = new Intent(originalIntent);
        resolveIntent.setPackage(currentActivity.getPackageName());

        ResolveInfo resolveInfo = null;
        try {
            // A runtime exception during resolution is swallowed and treated as no match.
            resolveInfo = pm.resolveActivity(resolveIntent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (RuntimeException e) {
        }
        // Retry without MATCH_DEFAULT_ONLY when nothing was resolved
        if ((resolveInfo == null) || (resolveInfo.activityInfo == null)) {
            try {
                // Flags of 0 also match activities that lack CATEGORY_DEFAULT, which
                // MATCH_DEFAULT_ONLY excludes.
                resolveInfo = pm.resolveActivity(resolveIntent, 0);
            } catch (RuntimeException e) {
            }
        }

        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            return TextUtils.equals(resolveInfo.activityInfo.name, MRNStandardActivity.class.getName());
        }
        return false;
    }

    public boolean processIntent(final Activity activity, Intent intent) {
        if (activity == null || intent == null || intent.getData() == null) { return false; }

        final Uri data = intent.getData();

        if (data == null) { return false; }

        String needLogin = data.getQueryParameter("mrn_needLogin");
        // Only the exact, case-sensitive string "true" turns the login flow on; "True" or "1"
        // return false.
        if (!TextUtils.equals(needLogin, "true")) { return false; }

        // mrn_biz, mrn_entry and mrn_component must all be non-empty before resolution is
        // attempted.
        String bundleName = data.getQueryParameter("mrn_biz");
        if (TextUtils.isEmpty(bundleName)) { return false; }

        String moduleName = data.getQueryParameter("mrn_entry");
        if (TextUtils.isEmpty(moduleName)) { return false; }

        String component = data.getQueryParameter("mrn_component");
        if (TextUtils.isEmpty(component)) { return false; }

        if (!resolvesToStandardActivity(activity, intent)) {
            return false;
        }

        ILoginCheckCenter loginChecker = MRNStrategyManager.getInstance().getLoginCheckCenter();
        // With no checker, or with a user already logged in, the method returns false and the
        // intent opens as requested.
        if (loginChecker != null && !loginChecker.isLogin()) {

            // Holds the original URL, taken before the caller's intent is rewritten below, and this
            // app's package, so a successful login relaunches the page first requested.
            final Intent redirectIntent = new Intent();
            redirectIntent.setData(data);
            redirectIntent.setPackage(activity.getPackageName());
            // The listener starts redirectIntent only when loginResult is true; a failed or
            // cancelled login starts nothing.
            loginChecker.login(activity, new IUserLoginListener() {
                @Override
                public void onLoginResult(boolean loginResult) {
                    if (loginResult && activity != null) {
                        FLog.i("[URLParamProcessor@processIntent]", "MRNLoginChecker the old url is " + redirectIntent.getDataString());
                        activity.startActivity(redirectIntent);
                    }
                }
            });

            // Redirect the current intent to the login page
            Uri redirectUri = loginChecker.getLoginPageUri();
            // With no login page URI the intent is left as is, yet true is still returned.
            if (redirectUri != null) {
                intent.setData(redirectUri);
                intent.setPackage(activity.getPackageName());
            }
            return true;
        }
        return false;
    }
}
