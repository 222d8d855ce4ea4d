/*
 * Places the map's scale control above the bottom panel. The bottom margin is read from the
 * agent's state and whiteboard, and the left margin comes from a dimension resource.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.sankuai.meituan.mapsdk.maps.UiSettings;

public class ScaleUtils {
    public static final int EXTRA_PADDING = 12;

    /**
     * With no agent, adapter or whiteboard the margin is the 30dp default. Loading, or a state
     * that is neither operating nor overview, gives zero.
     */
    private static int getBottomMargin(BaseNaviAgent agent) {
        if (null == agent || null == agent.getStateMachineAdapter() || null == agent.getWhiteboard()) {
            return PhoneUtils.dp2px(DEFAULT_HEIGHT);
        }
        if (agent.isLoading()) return NO_MARGIN;
        if (!(agent.getStateMachineAdapter().isOperating() || agent.getStateMachineAdapter().isOverview())) return NO_MARGIN;
        final java.util.List<Object> height = agent.getWhiteboard().dispatch("get_bottom_height",
                null);
        final Object data = ListUtils.getSingleElement(height);
        // A missing or non-numeric reply becomes zero, and zero is treated as "no height", so a
        // reported height of 0 also takes the default.
        int h = TypeUtil.toInt(data, NO_MARGIN);
        if (h == NO_MARGIN) {
            // Whiteboard不保存距离底部的高度默认返回DEFAULT_HEIGHT
            return PhoneUtils.dp2px(DEFAULT_HEIGHT);
        } else {
            // The panel height gets 12dp of extra padding; for example 200 px plus 36 px at a
            // density of 3 gives 236.
            return h + PhoneUtils.dp2px(EXTRA_PADDING);
        }
    }

    /**
     * Parallel navigation reads its own dimension; getDimension returns a float, which is
     * truncated to pixels.
     */
    private static int getLeftMargin(final BaseNaviAgent agent, boolean parallelNavi) {
        return (int) (parallelNavi ?
                agent.getContext3().getResources().getDimension(ResourceProxy.Dimens.mtnv_scale_view_parallel_margin_left)
                : agent.getContext3().getResources().getDimension(ResourceProxy.Dimens.mtnv_scale_view_margin_left)
        );
    }

    public static void applyScaleMargins(final BaseNaviAgent agent, UiSettings uiSettings, boolean parallelNavi) {
        // The bottom and left values go in the third and fourth slots; every other slot is zero.
        uiSettings.setScaleMargins(NO_MARGIN, NO_MARGIN,
                getBottomMargin(agent),
                getLeftMargin(agent, parallelNavi),
                NO_MARGIN);
    }

    public static final int NO_MARGIN = 0;
    public static final int DEFAULT_HEIGHT = 30;
}
