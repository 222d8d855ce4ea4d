/*
 * Declares page-level settings a container exposes: a header view and its height, top and bottom
 * offsets, page height, pull-to-refresh on/off and mode, and scrolling on/off. It also covers
 * content-offset listeners, which can be added and removed, and single setters for scroll-change,
 * page-loading, load-finish and header-height-animation callbacks. Two of those setters are marked
 * deprecated.
 */
package com.dianping.shield.component.widgets.container;

import android.view.View;

import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.component.widgets.ScDampingEmptyHeaderView;
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener;

public interface IPageContainerCustomFunc {
    void setHeaderView(View view);

    void setTopOffset(int topOffset);

    void setBottomOffset(int bottomOffset);

    void addContentOffsetListener(ContentOffsetListener contentOffsetListener);

    void removeContentOffsetListener(ContentOffsetListener contentOffsetListener);

    void setHeaderHeight(int height);

    boolean isRefreshEnabled();

    void setRefreshEnabled(boolean refreshEnabled);

    void setPageHeight(int height);

    void setPullToRefreshMode(CommonPageContainer.PullToRefreshMode pullToRefreshMode);

    void setOnScrollChangedListener2(PageContainerRecyclerView.OnScrollChangedListener onScrollChangedListener);

    @Deprecated
    void setPageLoadingListener(PageContainerRecyclerView.PageLoadingListener pageLoadingListener);

    void setPageLoadFinishListener(PageContainerRecyclerView.PageLoadFinishListener pageLoadFinishListener);

    @Deprecated
    void setViewHeightChangedAnimListener2(ScDampingEmptyHeaderView.ViewHeightChangedAnimListener viewHeightChangedAnimListener);

    void setScrollEnabled(boolean scrollEnabled);
}
