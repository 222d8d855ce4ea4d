/*
 * Lazily creates one shared StatisticsUtil, using double-checked locking on the class, and writes
 * log entries through Logan.w. Callers pass one of the module constants, and each entry is tagged
 * with the project name joined to that module.
 */
package com.sankuai.saas.foundation.camera.utils;

import com.dianping.networklog.Logan;

public class StatisticsUtil {
    public final static String PROJECT_NAME = "EmpowerCamera";

    private static StatisticsUtil sInstance;

    public static final String MODULE_CAMERA = "Manager";

    public static final String MODULE_CAMERA_VIEW = "View";

    public static final String MODULE_PREVIEW = "Preview";

    public static StatisticsUtil getInstance() {
        if (sInstance == null) {
            synchronized (StatisticsUtil.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 发送日志
     *
     * @param content 日志内容
     */
    public void sendLogon(final String module, final String content) {
        // The tag is PROJECT_NAME, an underscore, then the module, e.g. MODULE_PREVIEW gives
        // "EmpowerCamera_Preview".
        Logan.w(content, 3, new String[]{PROJECT_NAME + "_" + module});
    }
}
