/*
 * Carries the data for one cross image, either raster (cross) or vector (vectorCross), plus its
 * guide info. Each constructor fills one image field, leaves the other null and sets vectorMode to
 * match. The setters change fields independently and never touch vectorMode. After setCross or
 * setVectorCross, the mode still reflects the constructor or the last setVectorMode call.
 */
package com.meituan.sankuai.navisdk_ui.guide.cross;

import com.meituan.sankuai.navisdk.api.inside.model.NaviCross;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossInfo;

public class CrossImageShowInfo {
    private NaviCross cross;// 栅格图数据
    private NaviVectorCrossInfo vectorCross;//矢量图数据
    private NaviVectorCrossGuideInfo guideInfo;
    private boolean vectorMode;// 是否为矢量图模式

    public CrossImageShowInfo(NaviCross cross, NaviVectorCrossGuideInfo guideInfo) {
        this.cross = cross;
        this.guideInfo = guideInfo;
        vectorMode = false;// 栅格图
    }

    public CrossImageShowInfo(NaviVectorCrossInfo vectorCross, NaviVectorCrossGuideInfo guideInfo) {
        this.vectorCross = vectorCross;
        this.guideInfo = guideInfo;
        vectorMode = true;// 矢量图
    }

    public NaviVectorCrossGuideInfo getGuideInfo() {
        return guideInfo;
    }

    public NaviCross getCross() {
        return cross;
    }

    public NaviVectorCrossInfo getVectorCross() {
        return vectorCross;
    }


    /**
     * Tells which getter holds the image: true points to getVectorCross, false to getCross, as
     * long as later setter calls kept the fields consistent.
     */
    public boolean isVectorMode() {
        return vectorMode;
    }

    public void setGuideInfo(NaviVectorCrossGuideInfo guideInfo) {
        this.guideInfo = guideInfo;
    }

    public void setCross(NaviCross cross) {
        this.cross = cross;
    }

    public void setVectorCross(NaviVectorCrossInfo vectorCross) {
        this.vectorCross = vectorCross;
    }

    public void setVectorMode(boolean vectorMode) {
        this.vectorMode = vectorMode;
    }
}
