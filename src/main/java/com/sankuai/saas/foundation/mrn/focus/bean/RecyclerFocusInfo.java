/*
 * Records a focused view together with its RecyclerView and adapter position, so a later restore
 * can scroll that list back to the position. The list is held weakly.
 */
package com.sankuai.saas.foundation.mrn.focus.bean;

import androidx.recyclerview.widget.RecyclerView;

import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.mrn.focus.MrnKeyViewGroup;

import java.lang.ref.WeakReference;

/**
 * RecyclerView 焦点 View 信息缓存类
 */
public class RecyclerFocusInfo extends FocusInfo {
    private final WeakReference<RecyclerView> recyclerView;
    private final int position;

    public RecyclerFocusInfo(MrnKeyViewGroup focusedView, RecyclerView recyclerView, int position) {
        super(focusedView);
        this.recyclerView = new WeakReference<>(recyclerView);
        this.position = position;
    }

    @Override
    public String getLogString() {
        return "RecyclerFocusInfo{" +
                "id:" + getFocusedViewId() +
                ",stableId:" + getFocusedStableId() +
                ",position:" + position +
                '}';
    }

    @Override
    public void restoreContainerState() {
        // The no-argument restore always uses smooth scrolling.
        restoreContainerState(true);
    }

    public void restoreContainerState(boolean isSmooth) {
        RecyclerView view = recyclerView.get();
        // A negative position (for example, an unresolved adapter position) is logged as an error
        // and nothing scrolls; this check runs before the list reference is tested.
        if (position < 0) {
            SaLogger.error("KVG", "restoreContainerState ERROR!!!!!! position=" + position);
            return;
        }
        // If the RecyclerView has been collected, restore silently does nothing.
        if (view != null) {
            if (isSmooth) {
                SaLogger.debug("KVG", "restoreContainerState smoothScrollTo Position " + position);
                // Smooth scrolling animates to the position, while scrollToPosition jumps there at
                // once.
                view.smoothScrollToPosition(position);
            } else {
                SaLogger.debug("KVG", "restoreContainerState scrollTo Position " + position);
                view.scrollToPosition(position);
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView.get();
    }
}
