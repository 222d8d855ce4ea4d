/*
 * Builds log tags by prefixing the shared, mutable module name, so tag "Camera" becomes
 * "EdfuCore-Camera".
 */
package com.meituan.android.edfu.utils;

/**
 * 配置信息
 */

public class CoreConfig {

    /**
     * 模块名称，用作日志 tag 的前缀
     */
    public static String moduleName = "EdfuCore";

    /**
     * 对日志添加模块名，方便定位
     */
    public static String formatTag(String tag) {
        return String.format("%s-%s", moduleName, tag);
    }
}
