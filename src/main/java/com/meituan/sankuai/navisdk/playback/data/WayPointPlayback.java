/*
 * Record of one waypoint event, either an arrival, deletion or append, with the waypoint's index
 * and name, the track point index and time, the location then, and the current waypoint list.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;

import java.util.List;

@Keep
public class WayPointPlayback extends BaseRecordData {
    /**
     * These three constants are the values stored in type.
     */
    public static final int ARRIVE_WAYPOINT = 1;
    public static final int DELETE_WAYPOINT = 2;
    public static final int APPEND_WAYPOINT = 3;

    public int type;
    public int wayPointIndex;
    public String wayPointName;
    public int pointIndex;
    public long time;
    public LocationPlayback location;
    public List<? extends NaviPoint> mWayPointList;
}
