/*
 * One turn-by-turn step: its text, current and next road names, icon and turn codes, and its
 * position among the path's links and points.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

@Keep
public class NaviStep {

    public String description;
    public String currentRoadName;
    public String nextRoadName;
    public int iconType;
    public int turnType;
    public int turnAction;
    public int linkIndex;
    public int linkSize;
    public int pointIndex;
    public int pointSize;

}
