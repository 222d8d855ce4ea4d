/*
 * Leaf role: focus entering the node is resolved by the platform FocusFinder inside this group,
 * and key events are not handled here.
 */
package com.sankuai.saas.foundation.mrn.focus;

import android.graphics.Rect;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

public class NodeLeaf extends NodeBase {

    public NodeLeaf(MrnKeyViewGroup focusViewGroup, NodeBase lastInstance) {
        super(focusViewGroup, lastInstance);
    }

    /////////////////// 焦点事件处理 ///////////////////

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect rect) {
        printDevLog("onRequestFocusInDescendants " + FocusHelper.getFocusDirectionName(direction));
        View nextFocus = null;
        if (rect == null) {
            nextFocus = FocusFinder.getInstance().findNextFocus(focusViewGroup, null, direction);
        } else {
            nextFocus = FocusFinder.getInstance().findNextFocusFromRect(focusViewGroup, rect, direction);
        }
        if (nextFocus == null) {
            return false;
        } else {
            return nextFocus.requestFocus();
        }
    }

    /**
     * Always returns false, so the base navigation logic never runs for leaf nodes.
     */
    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    protected String getLogTag() {
        return "Leaf";
    }

}
