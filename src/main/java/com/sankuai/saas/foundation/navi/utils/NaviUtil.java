/*
 * Turns this app's navigation models into SDK parameter objects. Route calculation takes only the
 * route mode from any BaseModel. The two start-navigation builders share the navi type, endpoints
 * and engine mode. They differ in the route id they carry: the custom model gives an extend route
 * id, while the SDK model gives a plain route id and also selects the route for navigation. Points
 * are converted by toNaviRouteNode.
 */
package com.sankuai.saas.foundation.navi.utils;

import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.StartNaviParams;
import com.sankuai.saas.foundation.navi.models.BaseModel;
import com.sankuai.saas.foundation.navi.models.CustomNaviModel;
import com.sankuai.saas.foundation.navi.models.NaviPoint;
import com.sankuai.saas.foundation.navi.models.SDKNaviModel;

/**
 * 导航转换工具类
 */
public class NaviUtil {

    /**
     * Only the model's route mode is used; priority and route type are always 0, whatever the
     * model holds.
     */
    public static CalcRouteOptions toCalcRouteParams(BaseModel params) {
        CalcRouteOptions calcRouteOptions = new CalcRouteOptions(params.getRouteMode());
        calcRouteOptions.setPriority(0);
        calcRouteOptions.setRouteType(0);
        return calcRouteOptions;
    }

    /**
     * Custom navigation carries an extend route id and leaves selectRouteToNavi unset.
     */
    public static StartNaviParams toCustomNaviParams(CustomNaviModel params) {
        StartNaviParams startNaviParams = new StartNaviParams();
        startNaviParams.setNaviType(params.getNaviMode());
        startNaviParams.setExtendRouteId(params.getExtendRouteId());
        startNaviParams.setStartPoint(toNaviRouteNode(params.getStartPoint()));
        startNaviParams.setEndPoint(toNaviRouteNode(params.getEndPoint()));
        startNaviParams.setEngineMode(params.getRouteMode());
        return startNaviParams;
    }

    /**
     * SDK navigation carries a plain route id and sets selectRouteToNavi to true.
     */
    public static StartNaviParams toSDKNaviParams(SDKNaviModel params) {
        StartNaviParams startNaviParams = new StartNaviParams();
        startNaviParams.setNaviType(params.getNaviMode());
        startNaviParams.setRouteId(params.getRouteId());
        startNaviParams.setStartPoint(toNaviRouteNode(params.getStartPoint()));
        startNaviParams.setEndPoint(toNaviRouteNode(params.getEndPoint()));
        startNaviParams.setEngineMode(params.getRouteMode());
        startNaviParams.setSelectRouteToNavi(true);
        return startNaviParams;
    }

    /**
     * Latitude is passed before longitude; a null point throws a NullPointerException.
     */
    public static NaviRouteNode toNaviRouteNode(NaviPoint point) {
        return new NaviRouteNode(point.getLatitude(), point.getLongitude());
    }
}
