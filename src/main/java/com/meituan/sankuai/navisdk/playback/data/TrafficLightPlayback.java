/*
 * Recorded result of one traffic light data request: the returned data as Base64 text, the point
 * index at the time, request start and response times, the route options used, any error, and an
 * integer result.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;

@Keep
public class TrafficLightPlayback extends BaseRecordData {
    public String trafficLightDataBase64;
    public int pointIndex;
    public long trafficLightDataStartTime;
    public long trafficLightDataBackTime;
    public NaviRouteOptions naviRouteOptions;
    public NaviError error;
    public int result;
}
