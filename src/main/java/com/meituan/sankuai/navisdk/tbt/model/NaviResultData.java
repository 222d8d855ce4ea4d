/*
 * Summary of a finished navigation: start and end points, the driven route as points, total
 * distance and duration, and average and top speed. It is built from either of two engine-side
 * types. Speeds are kept in metres per second and turned into km/h text only when formatted. A
 * last fused location can be attached afterwards through its setter; neither constructor sets it.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

import com.meituan.android.common.pos.LocationInfoData;
import com.meituan.sankuai.map.navi.naviengine.model.NaviLatLng;
import com.meituan.sankuai.map.navi.naviengine.model.NaviStatisticsInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.utils.ConvertUtils;

import java.text.MessageFormat;

/**
 * 导航统计信息类，包括开始和到达坐标、导航总时长、总距离、线路坐标、速度等信息
 * 单位：米、秒、米/秒
 */

@Keep
public class NaviResultData {

    /**
     * Multiplier from metres per second to kilometres per hour: 10 m/s × 3.6 = 36, so getAvgFormat
     * gives "36km/h".
     */
    private static final float MPS_TO_KMPH = (float) 3.6;
    public NaviPoint start;
    public NaviPoint end;
    public NaviPoint[] route;
    public int distance;
    public int duration;
    public float avgSpeed;
    public float maxSpeed;
    private LocationInfoData lastFusedLocation;

    public NaviResultData(NaviStatisticsInfo info) {
        // A null info returns early, leaving the points null and all numbers zero.
        if (info == null) {
            return;
        }
        route = paresRoute(info.getRoute());
        start = ConvertUtils.fromModelNaviPoint(info.getStart());
        end = ConvertUtils.fromModelNaviPoint(info.getEnd());
        distance = info.getDistance();
        duration = info.getDuration();
        avgSpeed = info.getAvgSpeed();
        maxSpeed = info.getMaxSpeed();
    }

    /**
     * Converts each engine coordinate into a NaviPoint at the same index; null entries stay null,
     * so indexes match the source.
     */
    private NaviPoint[] paresRoute(NaviLatLng[] naviLatLngs) {
        if (naviLatLngs == null) {
            return null;
        }
        NaviPoint[] points = new NaviPoint[naviLatLngs.length];
        for (int i = 0; i < naviLatLngs.length; i++) {
            if (naviLatLngs[i] == null) {
                continue;
            }
            points[i] = ConvertUtils.toNaviPointFromLatLng(naviLatLngs[i]);
        }
        return points;
    }

    /**
     * Copies each point into a new NaviPoint; route stays null when the source route is empty
     * rather than becoming an empty array.
     */
    public NaviResultData(ApiClass.NaviResultData naviResultData) {
        start = new NaviPoint(naviResultData.start);
        end = new NaviPoint(naviResultData.end);
        if (naviResultData.route.length > 0) {
            route = new NaviPoint[naviResultData.route.length];
            for (int i = 0; i < naviResultData.route.length; i++) {
                route[i] = new NaviPoint(naviResultData.route[i]);
            }
        }
        distance = naviResultData.distance;
        duration = naviResultData.duration;
        avgSpeed = naviResultData.avgSpeed;
        maxSpeed = naviResultData.maxSpeed;
    }

    public String getAvgFormat() {
        // Math.round rounds half up: 4.5 m/s is 16.2 km/h and prints as "16km/h".
        return MessageFormat.format("{0}km/h", Math.round(avgSpeed * MPS_TO_KMPH));
    }

    public String getFastFormat() {
        return MessageFormat.format("{0}km/h", Math.round(maxSpeed * MPS_TO_KMPH));
    }

    public LocationInfoData getLastFusedLocation() {
        return lastFusedLocation;
    }

    public void setLastFusedLocation(LocationInfoData lastFusedLocation) {
        this.lastFusedLocation = lastFusedLocation;
    }
}
