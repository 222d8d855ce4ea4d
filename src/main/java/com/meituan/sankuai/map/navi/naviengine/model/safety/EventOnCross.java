/*
 * Bundles an event at a cross: a light source code, the CrossInfo, and the links going in and out.
 * CollectStartInfo, CollectEndInfo and SafetyEvent each hold one of these beside an EventOnRoad.
 */
package com.meituan.sankuai.map.navi.naviengine.model.safety;

import androidx.annotation.Keep;

@Keep
public class EventOnCross {
    int lightSource;
    CrossInfo cross;
    LinkInfo inLink;
    LinkInfo outLink;

    /**
     * No argument is checked, so the cross or either link may be null as passed.
     */
    public EventOnCross(int lightSource, CrossInfo cross, LinkInfo inLink, LinkInfo outLink) {
        this.lightSource = lightSource;
        this.cross = cross;
        this.inLink = inLink;
        this.outLink = outLink;
    }

    public CrossInfo getCross() {
        return cross;
    }

    public LinkInfo getInLink() {
        return inLink;
    }

    public int getLightSource() {
        return lightSource;
    }

    public LinkInfo getOutLink() {
        return outLink;
    }
}
