/*
 * Base record of a focused view, taken once when the object is built. It keeps the view's id and
 * stable id as plain values and holds the view itself only weakly. Subclasses add the container
 * state needed to bring that view back into sight.
 */
package com.sankuai.saas.foundation.mrn.focus.bean;

import com.sankuai.saas.foundation.mrn.focus.MrnKeyViewGroup;

import java.lang.ref.WeakReference;

/**
 * 焦点View 信息缓存基类
 */
public abstract class FocusInfo {

    protected final int focusedViewId;

    protected final String focusedStableId;
    protected final WeakReference<MrnKeyViewGroup> focusedView;

    public FocusInfo(MrnKeyViewGroup focusedView) {
        // The constructor dereferences focusedView, so it must not be null; id and stable id are
        // copied at this moment and do not follow later changes.
        focusedViewId = focusedView.getId();
        focusedStableId = focusedView.getStableId();
        this.focusedView = new WeakReference<>(focusedView);
    }


    public abstract String getLogString();


    /**
     * 恢复 容器状态
     */
    abstract public void restoreContainerState();


    public String getFocusedStableId() {
        return focusedStableId;
    }


    public MrnKeyViewGroup getFocusedView() {
        // Returns null once the view has been garbage-collected, since only a weak reference is
        // held.
        return focusedView.get();
    }

    public int getFocusedViewId() {
        return focusedViewId;
    }
}
