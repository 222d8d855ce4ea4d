/*
 * Focus record with no container state: it keeps only the view's ids, and restoring does nothing.
 */
package com.sankuai.saas.foundation.mrn.focus.bean;

import com.sankuai.saas.foundation.mrn.focus.MrnKeyViewGroup;

/**
 * 基础焦点数据缓存类
 */
public class SimpleFocusInfo extends FocusInfo {
    @Override
    public String getLogString() {
        return "SimpleFocusInfo{" +
                "id:" + getFocusedViewId() +
                ",stableId:" + getFocusedStableId() +
                '}';
    }

    public SimpleFocusInfo(MrnKeyViewGroup focusedView) {
        super(focusedView);
    }

    @Override
    public void restoreContainerState() {

    }

}
