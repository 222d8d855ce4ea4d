/*
 * Gives one lazily created shared instance that passes warning messages to Logan.w. Each message
 * is tagged with MODULE, an underscore and the caller's tag, for example "Edfu_Preview".
 */
package com.meituan.android.edfu.utils;

import com.dianping.networklog.Logan;

/**
 * 相机上服日志记录
 */

public class StatisticsUtil {

    private static StatisticsUtil sInstance = null;
    public static final String MODULE = "Edfu";

    public static final String CAMERA_MANAGER_TAG = "CameraManager";
    public static final String CAMERA_VIEW_TAG    = "CameraView";
    public static final String PREVIEW_TAG        = "Preview";
    public static final String DD_LOADER_TAG      = "DDLoaderWrapper";

    private static final String TAG = "StatisticsUtil";

    // 单例
    public static StatisticsUtil getInstance() {

        // The outer check skips locking once the instance exists. The inner check stops two racing
        // threads from both constructing one.
        if (sInstance == null) {
            synchronized (StatisticsUtil.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsUtil();
                }
            }
        }

        return sInstance;
    }

    public void logWarn(String tag, String message) {
        String logMessage = message;
        Logan.w(logMessage, 3, new String[]{MODULE + "_" + tag});
    }

}
