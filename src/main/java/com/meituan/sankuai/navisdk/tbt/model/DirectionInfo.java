/*
 * Flattens the engine's direction model into public fields by copying its type, distance, names,
 * numbers and action once at construction.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class DirectionInfo {
    public int directionType;
    public int distance;// 到下个action的距离
    public String directionNames;
    public String directionNumbers;
    public String directionAction;

    /**
     * The parameter is fully qualified because the engine class has the same simple name as this
     * one.
     */
    public DirectionInfo(@NonNull com.meituan.sankuai.map.navi.naviengine.model.DirectionInfo directionInfo) {
        directionType = directionInfo.getDirectionType();
        distance = directionInfo.getDistance();
        directionNames = directionInfo.getDirectionNames();
        directionNumbers = directionInfo.getDirectionNumbers();
        directionAction = directionInfo.getDirectionAction();
    }
}
