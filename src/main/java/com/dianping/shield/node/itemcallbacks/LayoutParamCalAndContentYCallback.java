package com.dianping.shield.node.itemcallbacks;

import com.dianping.agentsdk.framework.AnchorViewLayoutParamInfo;

/**
 * The list side of floating views: it tells the content offset as the list scrolls, and works out
 * the layout params of views placed against a row.
 */
public interface LayoutParamCalAndContentYCallback {

    void setContentOffsetListener(ContentOffsetListener listener);

    void addAnchorViewLayoutParamInfo(AnchorViewLayoutParamInfo info);

    void removeLayoutParamCalFinishListener(AnchorViewLayoutParamInfo.LayoutParamCalFinishListener listener);
}
