/*
 * Converts a shadow node's computed layout into whole-pixel screen bounds, stores them on the node
 * and, when an optimizer is given, enqueues a screen layout update through it. The result reports
 * whether any stored bound changed. Pending extra updates are collected first, so they are
 * delivered even when the method returns early.
 */
package com.facebook.react.uimanager;

import android.view.View;

public class MListShadowNodeImpl {
    /*
     * Returns true if any layout values are different from the current
     * layout values. Otherwise returns false.
     *
     * 如果node当前的布局与计算出的布局不同，返回true。
     */
    static public boolean updateScreenBounds(ReactShadowNodeImpl n, float absoluteLayoutX, float absoluteLayoutY,MListUIViewOperationQueue orignalui, MListNativeViewHierarchyOptimizer nativeui, View view, boolean inferWidth) {
        if (n.hasUnseenUpdates()) {
            n.onCollectExtraUpdates(new GetExtraDataOperationQueue(orignalui, null));
        }
        // Passing inferWidth forces the bounds to be recomputed even when the node has no new
        // layout.
        if (!n.hasNewLayout() && !inferWidth) {
            return false;
        }
        float left = n.getLayoutX();
        float top = n.getLayoutY();
        int newAbsoluteLeft = Math.round(left+absoluteLayoutX);
        int newAbsoluteTop = Math.round(top+absoluteLayoutY);
        int newAbsoluteRight = Math.round(left + absoluteLayoutX + n.getLayoutWidth());
        int newAbsoluteBottom = Math.round(top +  absoluteLayoutY + n.getLayoutHeight());
        // X and Y are the rounded parent-relative position; the absolute offset only affects width
        // and height.
        int newScreenX = Math.round(left);
        int newScreenY = Math.round(top);
        // Size comes from the rounded absolute edges, not from rounding the size itself: left
        // 10.4, offset 0.3 and width 20.4 give edges 11 and 31, so the width is 20.
        int newScreenWidth = newAbsoluteRight - newAbsoluteLeft;
        int newScreenHeight = newAbsoluteBottom - newAbsoluteTop;
        boolean durty = (newScreenX != n.getScreenX()) || (newScreenY != n.getScreenY()) || (newScreenWidth != n.getScreenWidth()) || (newScreenHeight != n.getScreenHeight());
        // Update the screen bound position.
        n.setScreenX(newScreenX);
        n.setScreenY(newScreenY);
        n.setScreenWidth(newScreenWidth);
        n.setScreenHeight(newScreenHeight);
        // The optimizer is notified whether or not the bounds changed; only the return value
        // reflects a change.
        if (nativeui!=null){
            nativeui.updateNodeScreenLayout(n,view);
        }
        return durty;
    }
}
