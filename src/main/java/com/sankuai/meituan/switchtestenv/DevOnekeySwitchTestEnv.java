/*
 * Every method returns a fixed value or does nothing: names come back empty, codes and status as
 * -1, option lists as null, and normalizeEnv hands back its input unchanged. Listeners given to
 * registerListener are not stored, so nothing here ever calls them.
 */
package com.sankuai.meituan.switchtestenv;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 一键切换测试环境工具（各方法均为空实现）
 */
public class DevOnekeySwitchTestEnv {
    /**
     * 默认为空
     */
    @Deprecated
    public static String getTestEnv() {
        return "";
    }

    public static String getEnvName(Context context) {
        return "";
    }

    public static int getEnvCode() {
        return -1;
    }

    public static int getEnvStatus(Context context) {
        return -1;
    }

    public synchronized static String normalizeEnv(Context context, String envName) {
        return envName;
    }

    public static List<String> getEnvOptions(int envAiid, Map<String, String> headerMap) {
        synchronized (DevOnekeySwitchTestEnv.class) {
        }
        return null;
    }

    public static void registerListener(SwitchTestEnvListener listener) {

    }

    public static void resetEnv(Context context) {

    }

    public static void setEnvCode(Context context, final int envCode) {

    }

    public static void setEnvName(Context context, final String envName) {

    }
}
