/*
 * Plain mutable pair of a view and its guide info, with public fields and no behaviour.
 */
package com.meituan.sankuai.navisdk_ui.guide.cross;

import android.view.View;

import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;

public class CrossShowMessage {
    public View view;
    public NaviVectorCrossGuideInfo guideInfo;
}
