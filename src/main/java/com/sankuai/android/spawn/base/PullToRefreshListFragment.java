/*
 * Puts a PullToRefreshListView in place of the plain list and ties its gestures to reloading. A
 * pull in either direction sets refreshing and calls onRetry, and the next onItemsLoaded ends the
 * refresh animation and shows the content panel. handleLoadError picks the empty or error view by
 * whether the load failed.
 */
package com.sankuai.android.spawn.base;

import android.view.View;
import android.widget.ListView;

import androidx.loader.content.Loader;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class PullToRefreshListFragment<D, I> extends ModelItemListFragment<D, I> implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView refreshView;
    private boolean refreshing;

    @Override
    protected void ensureContent() {
        super.ensureContent();
        if (refreshView != null) {
            // Registered again on each call, because the refresh view is rebuilt each time the
            // fragment view is recreated.
            refreshView.setOnRefreshListener(this);
        }
    }

    @Override
    public void onItemsLoaded(Loader<D> loader, D result, Exception exception) {
        if (refreshing) {
            getRefreshView().onRefreshComplete();
            refreshing = false;
        }
        // setLoading(true) hides the progress panel; it is skipped when the fragment is not added.
        if (isAdded()) {
            setLoading(true);
        }
    }

    protected View createRefreshView() {
        PullToRefreshListView refreshView = new PullToRefreshListView(getActivity());
        refreshView.getRefreshableView().setDrawSelectorOnTop(true);
        return refreshView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshView = null;
    }

    protected void requestRefresh() {
        refreshing = true;
        onRetry();
    }

    protected void completeRefresh() {
        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }
    }

    /**
     * Both pulls lead to a full reload.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestRefresh();
    }

    @Override
    protected final View createListView() {
        refreshView = (PullToRefreshListView) createRefreshView();
        return refreshView;
    }

    @Override
    protected void handleLoadError(Exception exception, D result) {
        setEmptyState(exception != null);
    }

    public PullToRefreshListView getRefreshView() {
        return refreshView;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestRefresh();
    }

}
