/*
 * Snapshot of traffic along one path, identified by a long id: total time and total distance, an
 * array of per-link traffic records, an array of status points and an array of shape point
 * indexes. All values come from the constructor and there are no setters. The three arrays are
 * still stored and returned by reference, though, so anyone holding one can change its contents.
 * The constructor does not check the arrays for null or for matching lengths.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class PathTrafficInfo {
    private long pathId;
    private int totalTime;
    private int totalDist;
    private LinkTrafficInfo[] linkTrafficInfos;
    private TrafficStatusPoint[] trafficStatusPoints;
    private int[] shapePointIndexes;

    /**
     * @param pathId                路径标识
     * @param totalTime             路径总时长
     * @param totalDist             路径总里程
     * @param linkTrafficInfos      LinkTrafficInfo数组
     * @param trafficStatusPoints   TrafficStatusPoint数组
     * @param shapePointIndexes     形状点索引数组
     */
    public PathTrafficInfo(
            long pathId,
            int totalTime,
            int totalDist,
            LinkTrafficInfo[] linkTrafficInfos,
            TrafficStatusPoint[] trafficStatusPoints,
            int[] shapePointIndexes) {

        this.pathId = pathId;
        this.totalTime = totalTime;
        this.totalDist = totalDist;
        this.linkTrafficInfos = linkTrafficInfos;
        this.trafficStatusPoints = trafficStatusPoints;
        this.shapePointIndexes = shapePointIndexes;
    }

    public LinkTrafficInfo[] getLinkTrafficInfos() {
        return linkTrafficInfos;
    }

    public long getPathId() {
        return pathId;
    }

    public int[] getShapePointIndexes() {
        return shapePointIndexes;
    }

    public int getTotalDist() {
        return totalDist;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public TrafficStatusPoint[] getTrafficStatusPoints() {
        return trafficStatusPoints;
    }
}
