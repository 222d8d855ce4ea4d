package com.meituan.sankuai.navisdk_playback.base;

import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

/**
 * One exported task summary (written as JSON by {@link TaskExportUtils#exportTaskInfo}): start and
 * end coordinates, order id, route mode name and the location trace "lng,lat,time,accuracy,speed,bearing;".
 */
public class TaskInfoData {
    public double start_lat;
    public double start_lng;
    public double end_lat;
    public double end_lng;
    public String order_id;
    public String navi_Type;
    public String trace;

    /**
     * Turns the recorded route mode code (1 driving, 2 walking, 3 riding) into its name.
     */
    public static String convertNavRouteMode(int naviRouteMode) {
        return NaviRouteMode.getFromIndex(naviRouteMode).toAPI();
    }
}
