/*
 * Focus role for one FlatList item. Which item is selected is decided by the enclosing
 * NodeFlatList, keyed by stable id. The item refreshes its own selected state on attach and after
 * a touch by comparing its stable id with the list's focus id. It never takes key events or
 * searches for focus inside itself, so navigation stays at list level.
 */
package com.sankuai.saas.foundation.mrn.focus.flatlist;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sankuai.saas.foundation.mrn.focus.MrnKeyViewGroup;
import com.sankuai.saas.foundation.mrn.focus.NodeBase;

import java.util.Objects;

/**
 * NodeFlatItem，处理 FlatList Item
 */
public class NodeFlatItem extends NodeBase {
    public static final String ROLE_NAME = "FlatItem";

    @Override
    public void touchRequestFocus() {
        // A touch only matters inside a NodeFlatList: the list is told first, then the state is
        // refreshed, so the comparison sees the id the list now holds.
        if (parent != null && parent.nodeRole instanceof NodeFlatList) {
            ((NodeFlatList) parent.nodeRole).callFocusFromItem(this);
            refreshFocusState();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        // The parent is looked up again on every attach from the view hierarchy, replacing the one
        // passed to the constructor; recycled item views can attach under a different list.
        parent = focusViewGroup.getParentMrnFVG();
        refreshFocusState();
    }

    void refreshFocusState() {
        if (parent == null || !(parent.nodeRole instanceof NodeFlatList)) {
            return;
        }
        String focusId = ((NodeFlatList) parent.nodeRole).getFocus();
        // An empty focus id leaves the current visual state untouched instead of clearing it.
        if (TextUtils.isEmpty(focusId)) {
            return;
        }
        // Every attached item runs this check, so the one matching item is marked selected and all
        // the others are marked unselected.
        boolean isSelected = Objects.equals(focusViewGroup.getStableId(), focusId);
        printDevLog("refreshFocusState: stableId=" + focusViewGroup.getStableId() + " focusId:" + focusId);
        focusViewGroup.handleFocusChange(isSelected);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // 不允许在子中找焦点
        return false;
    }

    public NodeFlatItem(MrnKeyViewGroup focusViewGroup, NodeBase parent) {
        super(focusViewGroup, parent);
    }

    /**
     * 在 NodeFlatItem 中，不处理按键分发
     */
    @Override
    protected boolean executeKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    @Override
    protected String getLogTag() {
        return ROLE_NAME;
    }
}
