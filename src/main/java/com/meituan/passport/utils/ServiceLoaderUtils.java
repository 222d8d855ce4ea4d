package com.meituan.passport.utils;

import android.content.Context;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.serviceloader.ServiceLoader;

/**
 * The sign-in state that the SDK hands to the app's other modules.
 */
public final class ServiceLoaderUtils {

    private static volatile User loginData;

    private ServiceLoaderUtils() {
    }

    /**
     * Loads the app's service table, whose failures reach errorListener (null keeps the one set).
     */
    public static void initialize(ServiceLoader.OnErrorListener errorListener) {
        ServiceLoader.init(ContextSingleton.getContext(), errorListener);
    }

    /**
     * The sign-in settings saved by the last refresh (LoginDynamicConfigUtil), or null.
     */
    public static String loadConfig(Context context) {
        return context.getSharedPreferences(LoginDynamicConfigUtil.PREFERENCES, Context.MODE_PRIVATE)
                .getString(LoginDynamicConfigUtil.KEY_CONFIG, null);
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
