/*
 * Pairs a progress number with vector cross guide info; both stay as given at construction because
 * the fields are private and there are no setters.
 */
package com.meituan.sankuai.navisdk_ui.guide.cross;

import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;

public class CrossImageProgressInfo {
    private int progress;
    private NaviVectorCrossGuideInfo guideInfo;

    public CrossImageProgressInfo(int progress, NaviVectorCrossGuideInfo guideInfo) {
        this.progress = progress;
        this.guideInfo = guideInfo;
    }

    public int getProgress() {
        return progress;
    }

    public NaviVectorCrossGuideInfo getGuideInfo() {
        return guideInfo;
    }
}
