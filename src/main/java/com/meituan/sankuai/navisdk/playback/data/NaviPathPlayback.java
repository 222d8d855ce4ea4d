/*
 * Records one route calculation: when it was requested and answered, the options and waypoints
 * used, the result or error, the path data and the selected route.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;

import java.util.List;

/**
 * 记录的算路数据
 */

@Keep
public class NaviPathPlayback extends BaseRecordData {
    public String routeId;
    //算路成功后对应的是选路后routeid。算路失败时是空maptype
    public List<? extends NaviPoint> wayPoints;
    public int result;
    public PathInfo pathInfo;
    public NaviError error;
    public long  routeSearchStartTime;//开始算路时间  需要转换成标准时间
    public long  routeSearchBackTime;
    public NetworkResult networkResult;
    public String naviPathBase64Str;
    public int pointIndex;   //轨迹顺序下标
    public long selectedId = -1;//算路成功后才会有值，默认是-1
    //进行局部算路
    public boolean isSetRouteMode;
    // 将原始的参数返回
    public NaviRouteOptions naviRouteOptions;
    public long routeSelectTime;
    public String sessionId;

    /**
     * Joins each waypoint's name with no separator, in list order, so names A and B give AB; a
     * null or empty list gives an empty string.
     */
    public String getWayPointName(){
        if (wayPoints == null || wayPoints.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < wayPoints.size(); i++) {
            NaviPoint point = wayPoints.get(i);
            builder.append(point.getPointName());
        }

        return builder.toString();
    }
}
