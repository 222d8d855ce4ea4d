/*
 * Holds the string keys "request" and "appinfo" used for navigation parameters.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

public class NaviParamsKeyConstants {
    /**
     * 请求参数
     */
    public static final String REQUEST = "request";

    /**
     * APPINFO 参数
     */
    public static final String APP_INFO = "appinfo";
}
