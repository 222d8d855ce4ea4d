/*
 * Read-only record of a road-name label: an id, the point index it is anchored to, the name, and a
 * maximum and a minimum display distance. The no-argument constructor leaves roadName null and the
 * ints at 0. There are no setters, so an instance built that way stays empty.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class RoadNameBubble {
    private int bubbleID;
    private int anchorPointIndex;
    private String roadName;
    private int maxDisplayDistance;
    private int minDisplayDistance;

    public RoadNameBubble() {
    }

    public RoadNameBubble(int bubbleID, int anchorPointIndex, String roadName, int maxDisplayDistance, int minDisplayDistance) {
        this.bubbleID = bubbleID;
        this.anchorPointIndex = anchorPointIndex;
        this.roadName = roadName;
        this.maxDisplayDistance = maxDisplayDistance;
        this.minDisplayDistance = minDisplayDistance;
    }

    public int getAnchorPointIndex() {
        return anchorPointIndex;
    }

    public int getBubbleID() {
        return bubbleID;
    }

    public int getMaxDisplayDistance() {
        return maxDisplayDistance;
    }

    public int getMinDisplayDistance() {
        return minDisplayDistance;
    }

    public String getRoadName() {
        return roadName;
    }
}
