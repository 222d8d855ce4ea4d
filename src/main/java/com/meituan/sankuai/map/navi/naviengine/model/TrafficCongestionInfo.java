/*
 * Read-only description of a congested stretch on one path: the path id, the total time in
 * seconds, the remaining distance, the start and end as both coordinate indexes and points, and
 * two flags for congestion and bubble display. All values are fixed in the constructor, and there
 * are no setters.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class TrafficCongestionInfo {
    private long pathId;
    private int totalTimeOfSeconds;
    private int totalRemainDist;
    private int startCoordIndex;
    private NaviLatLng startPoint;
    private int endCoordIndex;
    private NaviLatLng endPoint;
    private boolean isCongestion;
    private boolean isShowBubble;

    /**
     * The constructor takes nine positional parameters. totalTimeOfSeconds, totalRemainDist and
     * startCoordIndex are adjacent ints, so swapping any of them compiles without error, and call
     * sites must follow this exact order.
     */
    public TrafficCongestionInfo(long pathId, int totalTimeOfSeconds, int totalRemainDist, int startCoordIndex, NaviLatLng startPoint, int endCoordIndex, NaviLatLng endPoint, boolean isCongestion, boolean isShowBubble) {
        this.pathId = pathId;
        this.totalTimeOfSeconds = totalTimeOfSeconds;
        this.totalRemainDist = totalRemainDist;
        this.startCoordIndex = startCoordIndex;
        this.startPoint = startPoint;
        this.endCoordIndex = endCoordIndex;
        this.endPoint = endPoint;
        this.isCongestion = isCongestion;
        this.isShowBubble = isShowBubble;
    }


    public int getEndCoordIndex() {
        return endCoordIndex;
    }

    public NaviLatLng getEndPoint() {
        return endPoint;
    }

    public long getPathId() {
        return pathId;
    }

    public int getStartCoordIndex() {
        return startCoordIndex;
    }

    public NaviLatLng getStartPoint() {
        return startPoint;
    }

    public int getTotalRemainDist() {
        return totalRemainDist;
    }

    public int getTotalTimeOfSeconds() {
        return totalTimeOfSeconds;
    }

    public boolean isCongestion() {
        return isCongestion;
    }

    public boolean isShowBubble() {
        return isShowBubble;
    }
}
