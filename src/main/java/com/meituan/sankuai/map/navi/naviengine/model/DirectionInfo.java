/*
 * Mutable holder of a direction type, a segment distance, road names, action text and a numbers
 * string. Every field except directionAction has a setter, so the action text is set only by the
 * five-argument constructor. The no-argument form leaves all strings null and numbers 0.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class DirectionInfo {
    public DirectionInfo(){
    }
    /**
     * Arguments are stored as given with no checks, so any string may be null.
     */
    public DirectionInfo(int directionType, int distance, String directionNames, String directionAction, String directionNumbers) {
        this.directionType = directionType;
        this.distance = distance;
        this.directionNames = directionNames;
        this.directionAction = directionAction;
        this.directionNumbers = directionNumbers;
    }

    /**
     * 定方位方向
     */
    int directionType;

    /**
     * 当前段距离
     */
    int distance;

    /**
     * 路名
     */
    String directionNames;

    /**
     * 方向指示描述文字
     */
    String directionAction;

    /**
     * Kept as one unparsed string with a getter and a setter.
     */
    String directionNumbers;

    public String getDirectionAction() {
        return directionAction;
    }

    public String getDirectionNames() {
        return directionNames;
    }

    public String getDirectionNumbers() {
        return directionNumbers;
    }

    public int getDirectionType() {
        return directionType;
    }

    public int getDistance() {
        return distance;
    }

    public void setDirectionNames(String directionNames) {
        this.directionNames = directionNames;
    }

    public void setDirectionNumbers(String directionNumbers) {
        this.directionNumbers = directionNumbers;
    }

    public void setDirectionType(int directionType) {
        this.directionType = directionType;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
