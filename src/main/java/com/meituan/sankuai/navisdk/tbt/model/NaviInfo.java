/*
 * A mutable bag of current guidance state: remaining time and distance, the next turn, road names,
 * position, waypoints, route indexes and optional join action. Every field defaults to zero or
 * null.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class NaviInfo {
    public int time2End;
    public int distance2End;
    public int turnType;
    public int time2Turn;
    public int distance2Turn;
    public double lat;
    public double lng;
    public String bearing;
    public String currentRoadName;
    public String nextRoadName;
    public String nextRoadAction;
    public String mainAction;
    public int turnAction;
    public int remainTrafficLight;
    public int iconType;
    public DirectionInfo directionInfo;
    public String postDistanceConjunction;
    public int segmentType;
    public WayPointInfo[] wayPointInfos;
    public int linkIndex;
    public int coordIndex;
    public EntranceAndExitInfo entranceAndExitInfo;
    /**
     * May be null, so check it before reading its road name, icon or distance.
     */
    @Nullable
    public MtJoinAction mtJoinAction;
    public int stepIndex;
}
