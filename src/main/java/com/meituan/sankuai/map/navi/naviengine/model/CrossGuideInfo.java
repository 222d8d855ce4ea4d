/*
 * Mutable holder for guidance at a turn: the distance to it, the next road's name and action text,
 * a main action, an icon type, a DirectionInfo, a progress rate, a conjunction string and a
 * segment type. Only mainAction, postDistanceConjunction and segmentType have setters. The other
 * fields are fixed by the full constructor or keep their defaults: empty strings, zeros and an
 * empty DirectionInfo.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class CrossGuideInfo {
    public void setMainAction(String mainAction){
        this.mainAction = mainAction;
    }
    public String getMainAction(){
        return mainAction;
    }
    public void setPostDistanceConjunction(String postDistanceConjunction) {
        this.postDistanceConjunction = postDistanceConjunction;
    }
    public void setSegmentType(int segmentType){
        this.segmentType = segmentType;
    }

    /**
     * 距离下一个转向点的距离
     */
    private int distance2Turn = 0;

    /**
     * 下一条道路的名称
     */
    String nextRoadName = "";

    /**
     * 下条道路路的方向描述文字
     */
    String nextRoadAction="";

    /**
     * 主导航指令
     */
    String mainAction = "";

    /**
     * Defaults to 0 and has no setter, so only the full constructor changes it.
     */
    int iconType = 0;

    /**
     * 方向指示信息
     */
    DirectionInfo directionInfo = new DirectionInfo();

    /**
     * RP 进度
     */
    float progressRate = 0;

    /**
     * 主导航指令定方位
     */
    String postDistanceConjunction = "";

    /**
     * segmenttype
     */
    int segmentType = 0;

    /**
     * Keeps the field defaults, so string getters return "" rather than null, and getDirectionInfo
     * returns a DirectionInfo whose own strings are null and numbers 0.
     */
    public CrossGuideInfo(){
    }
    /**
     * Stores each argument as given. Passing null for directionInfo or any string replaces its
     * non-null default, so the getters can then return null.
     */
    public CrossGuideInfo(int distance2Turn, String nextRoadName, String nextRoadAction, String mainAction, int iconType, DirectionInfo directionInfo, float progressRate,String postDistanceConjunction,int segmentType ){
        this.distance2Turn = distance2Turn;
        this.nextRoadName = nextRoadName;
        this.nextRoadAction = nextRoadAction;
        this.mainAction = mainAction;
        this.iconType = iconType;
        this.directionInfo = directionInfo;
        this.progressRate = progressRate;
        this.postDistanceConjunction = postDistanceConjunction;
        this.segmentType = segmentType;
    }

    public DirectionInfo getDirectionInfo() {
        return directionInfo;
    }

    public int getDistance2Turn() {
        return distance2Turn;
    }

    public int getIconType() {
        return iconType;
    }

    public String getNextRoadAction() {
        return nextRoadAction;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public float getProgressRate() {
        return progressRate;
    }
    public String getPostDistanceConjunction(){
        return postDistanceConjunction;
    }

    public int getSegmentType() {
        return segmentType;
    }
}
