/*
 * Branch role: when focus moves into this node, it sorts the visible, attached children and asks
 * the first one for focus.
 */
package com.sankuai.saas.foundation.mrn.focus;

import android.graphics.Rect;
import android.view.View;

import java.util.Set;

/**
 * 分支节点：请求焦点时聚焦到排序后首个可见的子节点
 */
public class NodeInternal extends NodeBase {

    public NodeInternal(MrnKeyViewGroup focusViewGroup, NodeBase lastInstance) {
        super(focusViewGroup, lastInstance);
    }

    /**
     * The direction and rectangle do not affect which child is chosen. An empty child set returns
     * false. If children exist but none is visible and attached, focusables[0] stays null and
     * false is returned. For example, children B and C with only C visible give count 1, and C
     * requests focus.
     */
    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        printDevLog("onRequestFocusInDescendants " + FocusHelper.getFocusDirectionName(direction));
        Set<MrnKeyViewGroup> mChild = focusViewGroup.mChild;
        // 寻找适合的子节点
        // 可见 && 已挂载到父级
        // 排序
        int size = mChild.size();
        View[] focusables = new View[size];
        int count = 0;
        for (MrnKeyViewGroup child : mChild) {
            if (child.getVisibility() == View.VISIBLE && child.getParent() != null) {
                focusables[count++] = child;
            }
        }
        FocusHelper.sort(focusables, 0, count, focusViewGroup, focusViewGroup.isLayoutRtl());
        if (size == 0 || focusables[0] == null) {
            return false;
        } else {
            return focusables[0].requestFocus();
        }
    }

    @Override
    protected String getLogTag() {
        return "Internal";
    }
}
