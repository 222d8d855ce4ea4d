/*
 * Holds the cross and the link leading into it for a warning, without the light source or out link
 * that EventOnCross keeps.
 */
package com.meituan.sankuai.map.navi.naviengine.model.safety;

import androidx.annotation.Keep;

@Keep
public class WarningOnCross {
    CrossInfo  cross;
    LinkInfo inLink;

    public WarningOnCross(CrossInfo cross, LinkInfo inLink) {
        this.cross = cross;
        this.inLink = inLink;
    }

    public CrossInfo getCross() {
        return cross;
    }

    public LinkInfo getInLink() {
        return inLink;
    }
}
