package com.meituan.sankuai.navisdk.playback.data;

import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;

import java.util.List;

/**
 * What playback gathers about one route calculation, from the request to the route the user
 * selects, until navigation starts and it is written out as a NaviPathPlayback.
 */
public class GatherCalcRouteDataHolder {
    /**
     * True when the route was handed in ready-made (setRouteData) instead of being calculated.
     */
    public boolean isSetRouteMode;
    public NetworkResult networkResult;
    public PathInfo pathInfo;

    public List<? extends NaviPoint> startPoints;
    public NaviPoint endPoint;
    public List<? extends NaviPoint> wayPoints;
    public NaviRouteOptions naviRouteOptions;

    /**
     * The route data as the server sent it.
     */
    public byte[] pathData;
    /**
     * -1 when the calculation failed; error then tells why.
     */
    public int result;
    public NaviError error;

    public long calcStartTime;
    public long calcBackTime;

    public String routeId;
    public long selectedId = -1;
    public long selectTime;
}
