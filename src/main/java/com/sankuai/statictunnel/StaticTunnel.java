/*
 * Process-wide static state for the tunnel SDK: context, app id, union id, debug flag and a fixed
 * SDK version. init sets it, and the logging and monitoring classes read it.
 */
package com.sankuai.statictunnel;

import android.app.Application;
import android.content.Context;

import com.meituan.android.common.horn.Horn;
import com.meituan.phoenix.Phoenix;
import com.sankuai.statictunnel.utils.Utils;

public class StaticTunnel {

    private static Context appContext;
    private static boolean debugEnabled;
    private static int appId;
    private static String unionId;
    private static final int SDK_VERSION = 387;

    public static void init(Context context, int appid, String unionid) {
        // The cast requires the application context to be an android.app.Application; Phoenix is
        // initialised before any field is stored.
        Phoenix.init((Application) context.getApplicationContext(), "dianping");

        // Stores the context exactly as passed, not its application context.
        appContext = context;
        appId = appid;
        unionId = unionid;

        // init can only switch debug on; for a non-debuggable build the flag keeps whatever
        // setDebug set earlier.
        if (Utils.isDebuggable(context)) {
            setDebug(true);
        }

        registerHorn();
    }

    public static Context getContext() {
        return appContext;
    }

    public static int getAppId() {
        return appId;
    }

    public static String getUnionId() {
        return unionId;
    }

    public static int getSdkVersion() {
        return SDK_VERSION;
    }

    private static void registerHorn() {
        Horn.register("static_tunnel_sdk", null);
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void setDebug(boolean b) {
        debugEnabled = b;
    }
}
