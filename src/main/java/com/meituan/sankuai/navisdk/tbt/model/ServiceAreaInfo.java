/*
 * One service area along the route: its type, name, position, a distance value and the route point
 * index where it sits.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

/**
 * 服务区信息类
 */
@Keep
public class ServiceAreaInfo {

    /**
     * 服务区类型
     */
    public int type;

    public String name;

    public double lng;

    public double lat;

    public int distance2Service;

    /**
     * 所在路线的下标
     */
    public int pointIndex;

}
