/*
 * Plain holder of client device and app details: os starts as "Android", while the other four
 * strings stay null until a caller assigns them.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

@Keep
public class AppInfoModel {

    /**
     * 移动端设备操作系统：Android、iOS等
     */
    public String os = "Android";

    /**
     * 移动端系统版本
     */
    public String osVersion;

    /**
     * 包名
     */
    public String packageName;

    /**
     * 客户端版本
     */
    public String appVersion;

    /**
     * 客户端品牌
     */
    public String branch;
}
