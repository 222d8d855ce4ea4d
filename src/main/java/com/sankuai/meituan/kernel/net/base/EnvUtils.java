/*
 * Caches environment values in static fields. The display metrics are read once from a Context.
 * The user-agent string is built lazily from the analysis info version, a sanitized channel and
 * the sanitized device model. initDisplayMetrics must run before the screen and density getters
 * are used, because until then those getters return 0.
 */
package com.sankuai.meituan.kernel.net.base;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class EnvUtils {
    private static String userAgent;
    private static String model;
    private static String channel;
    private static boolean channelInitialized = false;
    private static int screenWidth;
    private static int screenHeight;
    private static float density;
    private static int densityDpi;
    private static boolean metricsInitialized = false;

    /**
     * Keeps ASCII letters, digits and the characters . _ - /, turns each space into an underscore
     * and drops every other character. For example, "Pixel 7 (Pro)" becomes "Pixel_7_Pro".
     */
    private static String sanitize(String src) {
        StringBuilder builder = new StringBuilder();
        for (char ch : src.toCharArray()) {
            if (ch >= 'a' && ch <= 'z') {
                builder.append(ch);
            } else if (ch >= 'A' && ch <= 'Z') {
                builder.append(ch);
            } else if (ch >= '0' && ch <= '9') {
                builder.append(ch);
            } else if (ch == '.' || ch == '_' || ch == '-' || ch == '/') {
                builder.append(ch);
            } else if (ch == ' ') {
                builder.append('_');
            }
        }
        return builder.toString();
    }

    public static void initDisplayMetrics(Context context) {
        // Once metrics are set, later calls do nothing, so the values from the first usable
        // Context are kept. A null Resources leaves the flag unset, so a later call can try again.
        if (metricsInitialized || context.getResources() == null) {
            return;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
        densityDpi = displayMetrics.densityDpi;
        metricsInitialized = true;
    }

    public static String getUserAgent() {
        // The string is built only while the cached value is empty, so later changes to
        // versionName are not picked up. Version 1.0, channel store and model Pixel_7 on Android
        // 14 give "MApi 1.1 (com.sankuai.meituan 1.0 store Pixel_7; Android 14)".
        if (TextUtils.isEmpty(userAgent)) {
            IAnalyseInfos analyseInfos = NetAnalyseInfoSingleton.getAnalyseInfos();
            userAgent = "MApi 1.1 (com.sankuai.meituan "
                    + ((analyseInfos != null && analyseInfos.versionName() != null) ? analyseInfos.versionName() : "")
                    + ' '
                    + getChannel()//channel
                    + ' '
                    + getModel()//model
                    + "; Android "
                    + Build.VERSION.RELEASE //version.release
                    + ')';
        }
        return userAgent;
    }

    private static String getChannel() {
        // A separate flag is needed because the sanitized channel can legitimately be empty, and
        // an emptiness check would then recompute it on every call.
        if (!channelInitialized) {
            IAnalyseInfos analyseInfos = NetAnalyseInfoSingleton.getAnalyseInfos();
            channel = sanitize(analyseInfos != null && analyseInfos.channel() != null ? analyseInfos.channel() : "");
            // A channel that is literally "undefined" is reported as the text "null".
            if (channel.equals("undefined")) {
                channel = "null";
            }
            channelInitialized = true;
        }
        return channel;
    }

    private static String getModel() {
        if (model == null) {
            model = sanitize(Build.MODEL);
        }
        return model;
    }

    /**
     * Multiplies by density and truncates toward zero, so 10 dp at density 2.75 gives 27. Before
     * initDisplayMetrics runs, every input gives 0.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * density);
    }

    public static int getDensityDpi() {
        return densityDpi;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }
}
