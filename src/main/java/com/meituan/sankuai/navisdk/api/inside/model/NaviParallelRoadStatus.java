package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

/**
 * Whether the car is on a road with a parallel road beside it, and whether it is on or under an
 * elevated road, as the engine's location matching reports it.
 */
@Keep
public class NaviParallelRoadStatus {
    public int paraRoadFlag;
    public int elevatedRoadFlag;
}
