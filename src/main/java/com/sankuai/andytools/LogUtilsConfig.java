/*
 * Global switches read by LogUtils: console on, file off by default.
 */
package com.sankuai.andytools;

public class LogUtilsConfig {

    public static boolean consoleLogEnabled = true; //是否启用日志记录
    public static boolean fileLogEnabled;  //是否启用日志记录到本地文件,默认不启用
}
