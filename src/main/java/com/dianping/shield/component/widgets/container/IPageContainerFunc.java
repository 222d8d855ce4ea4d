/*
 * Declares the touch and scroll hooks of a page container's list: focus and over-scroll modes,
 * drag-status, fling, touch, intercept and scroll listeners, item decorations, and reading or
 * setting the scroll offset. Touch listeners have both set and add forms, and drag, fling and
 * scroll listeners can also be removed.
 */
package com.dianping.shield.component.widgets.container;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.shield.component.interfaces.OnDidInterceptTouchListener;
import com.dianping.shield.component.interfaces.OnDragStatusListener;
import com.dianping.shield.component.interfaces.OnInterceptTouchListener;

public interface IPageContainerFunc {

    void setDescendantFlags(int descendantFlags);

    void setOverScrollMode(int overScrollMode);

    void addDragStatusListener(OnDragStatusListener dragStatusListener);

    void removeDragStatusListener(OnDragStatusListener dragStatusListener);

    void setFlingListener(RecyclerView.OnFlingListener onFlingListener);

    void removeFlingListener(RecyclerView.OnFlingListener onFlingListener);

    void setTouchListener(View.OnTouchListener touchListener);

    void addTouchListener(View.OnTouchListener touchListener);

    void setInterceptTouchListener(OnInterceptTouchListener interceptTouchListener);

    void setDidInterceptTouchListener2(OnDidInterceptTouchListener didInterceptTouchListener);

    void setInterceptEnabled(boolean pullToRefreshInterceptEnabled);

    void addScrollListener(RecyclerView.OnScrollListener onScrollListener);

    void removeScrollListener(RecyclerView.OnScrollListener onScrollListener);

    void addItemDecoration2(RecyclerView.ItemDecoration decoration);

    int getScrollOffset();

    int getContentScrollY();

    void setScrollOffset(int offset);

    /**
     * Annotated nullable, so callers must handle a container with no such listener set.
     */
    @Nullable
    OnDidInterceptTouchListener getDidInterceptTouchListener();
}
