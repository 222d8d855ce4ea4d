/*
 * Root of the focus node tree: it claims any key press that maps to a focus direction, and hands
 * focus only to active child groups whose role name is "Page". When focus is requested in its
 * descendants, it picks the active pages, sorts them with FocusHelper.sort and gives focus to the
 * first one. While attached, it listens on the root view's ViewTreeObserver for touch mode
 * changes. On API levels below O, leaving touch mode makes this node request focus again.
 */
package com.sankuai.saas.foundation.mrn.focus;

import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sankuai.saas.common.util.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * NodeRoot，负责管理下面的子 NodeBase
 */
public class NodeRoot extends NodeBase {
    public static final String ROLE_NAME = "Root";
    private ViewTreeObserver.OnTouchModeChangeListener mTouchModeChangeListener;


    /**
     * 在 NodeRoot 中，只要按键能解析出焦点方向就视为已处理
     */
    @Override
    protected boolean executeKeyEvent(KeyEvent keyEvent) {
        // Only ACTION_DOWN is looked at, so ACTION_UP and repeats of other actions return false
        // and pass on.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        printDevLog("executeKey ...");

        int direction = FocusHelper.getDirectionFromKeyEvent(keyEvent);
        // Any key FocusHelper maps to a direction (non-zero) is reported as handled, even though
        // this method moves no focus itself.
        return direction != 0;
    }

    /**
     * 在 NodeRoot 中，只在处于激活状态的 Page 节点中查找
     */
    @Override
    List<View> findFocusableChild(int direction, Rect previouslyFocusedRect) {
        Set<MrnKeyViewGroup> children = focusViewGroup.mChild;
        final int count = children.size();
        // Sized for all children, but only the first c slots are filled; the remaining slots stay
        // null.
        final MrnKeyViewGroup[] farest = new MrnKeyViewGroup[count];
        int c = 0;
        for (MrnKeyViewGroup child : children) {
            // A child qualifies only if its role name is exactly "Page" and it has an active role
            // object; every other child is ignored at root level.
            if ("Page".equals(child.mNodeRoleName) && child.nodeRole != null && child.nodeRole.isActive()) {
                farest[c] = child;
                c++;
            }
        }
        // Sorts only the filled range [0, c), relative to this group and its RTL layout direction.
        FocusHelper.sort(farest, 0, c, focusViewGroup, focusViewGroup.isLayoutRtl());
        ArrayList<View> result = new ArrayList<>();
        for (MrnKeyViewGroup view : farest) {
            // Skips the unfilled null slots left after the first c entries.
            if (view != null) {
                result.add(view);
            }
        }
        return result;
    }


    @Override
    public void touchRequestFocus() {

    }

    public NodeRoot(MrnKeyViewGroup focusViewGroup, NodeBase parent) {
        super(focusViewGroup, parent);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mTouchModeChangeListener != null) {
            // Removes the listener from the same root view's observer it was added to, and clears
            // the field so the next attach builds a fresh one.
            focusViewGroup.getRootView().getViewTreeObserver().removeOnTouchModeChangeListener(mTouchModeChangeListener);
            mTouchModeChangeListener = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTouchModeChangeListener == null) {
            mTouchModeChangeListener = isInTouchMode -> {
                printDevLog("onTouchModeChanged isInTouchMode=" + isInTouchMode);
                // Reacts only when the window leaves touch mode (for example, a key press after
                // touches) and only on API levels below O.
                if (!isInTouchMode && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    printDevLog("onTouchModeChanged requestFocus...");
                    requestFocus();
                }
            };
        }
        // Registered on every attach; onDetachedFromWindow undoes this, so attach and detach must
        // stay paired.
        focusViewGroup.getRootView().getViewTreeObserver().addOnTouchModeChangeListener(mTouchModeChangeListener);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        printDevLog("onRequestFocusInDescendants " + FocusHelper.getFocusDirectionName(direction));
        List<View> farestList = findFocusableChild(direction, previouslyFocusedRect);
        // Focus goes to the first entry of the sorted page list; with no active page, nothing is
        // focused and false is returned.
        if (!CollectionUtils.isEmpty(farestList) && farestList.get(0) != null) {
            return farestList.get(0).requestFocus();
        }
        return false;
    }

    @Override
    protected String getLogTag() {
        return ROLE_NAME;
    }
}
