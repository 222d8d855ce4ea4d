package com.dianping.picasso;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;

import com.dianping.util.ViewUtils;

/**
 * Picasso's view of the host app: its application context, its app id (0 unless the host sets
 * one), whether it is a release (or a debuggable) build, and the device's screen in dp (with its density as scale) and night mode,
 * taken when the first context comes in.
 */
public class PicassoEnvironment {
    public static Context globalContext;

    private static PicassoEnvironment instance;

    public int appID;
    /** The device id and the Picasso version the metrics are sent under; null unless the host sets them. */
    public String unionId;
    public String picassoVersion;

    public float scale;
    public float deviceWidth;
    public float deviceHeight;
    public float statusBarHeight;
    /** 1 in night mode, else 0. */
    public int deviceUiMode;
    /** Whether the host app is a debuggable build. */
    public boolean isDebug;

    public static synchronized PicassoEnvironment getPicassoEnvironment(Context context) {
        if (instance == null) {
            instance = new PicassoEnvironment();
        }
        if (globalContext == null && context != null) {
            globalContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            DisplayMetrics metrics = globalContext.getResources().getDisplayMetrics();
            instance.scale = metrics.density;
            instance.deviceWidth = metrics.widthPixels / metrics.density;
            instance.deviceHeight = metrics.heightPixels / metrics.density;
            instance.statusBarHeight = ViewUtils.getStatusBarHeight(globalContext) / metrics.density;
            instance.deviceUiMode = PicassoConfiguration.isNightMode(globalContext) ? 1 : 0;
            instance.isDebug = !isProd(globalContext);
        }
        return instance;
    }

    /**
     * A build that can't be debugged is a release ("prod") build.
     */
    public static boolean isProd(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
