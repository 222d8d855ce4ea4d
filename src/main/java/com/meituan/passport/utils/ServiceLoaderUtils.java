package com.meituan.passport.utils;

import android.content.Context;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

/**
 * The sign-in state that the SDK hands to the app's other modules.
 */
public final class ServiceLoaderUtils {

    private static volatile User loginData;

    private ServiceLoaderUtils() {
    }

    /**
     * The web side hears of the logout: the pages' token cookie is emptied.
     */
    public static void notifyLogout(Context context) {
        UserCenter.getInstance(context).updateCookies();
    }

    /**
     * The signed-in user's data for the modules; null once signed out.
     */
    public static void setLoginData(User data) {
        loginData = data;
    }
}
