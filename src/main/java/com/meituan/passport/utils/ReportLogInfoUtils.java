package com.meituan.passport.utils;

import android.content.Context;

import com.meituan.passport.pojo.LogoutInfo;
import com.meituan.passport.pojo.User;

/**
 * Writes the sign-in events that support reads back to the app's log: a user's token renewed
 * (type 1) or signed in by a web page (type 2), and each logout with its type and reason.
 */
public final class ReportLogInfoUtils {

    private ReportLogInfoUtils() {
    }

    public static void reportUserInfo(Context context, User user, int type) {
        if (user == null) {
            return;
        }
        LoganManager.logFormatted("ReportLogInfoUtils.reportUserInfo", "type %d, user %d, token present %s",
                type, user.id, user.token != null && !user.token.isEmpty());
    }

    public static void reportLogout(String token, int type, LogoutInfo logoutInfo) {
        LoganManager.logFormatted("ReportLogInfoUtils.reportLogout", "type %d, token present %s, %s",
                type, token != null && !token.isEmpty(), logoutInfo);
    }
}
