package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

/**
 * 存储位置相关的信息
 */
@Keep
public class LocationInfoModel {

    /**
     * 定位点的经纬度
     */
    public String latLng;

    /**
     * 定位点名字
     */
    public String name;
}
