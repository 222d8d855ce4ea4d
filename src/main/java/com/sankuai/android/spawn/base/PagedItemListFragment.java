/*
 * Adds paging to the pull-to-refresh list. Each page comes from a PageLoader restarted under
 * LOADER_ID, and pageIterator carries the paging position across restarts until a refresh replaces
 * it. onScroll watches the bottom (MODE_FOOTER) or the top (MODE_HEADER) and calls loadNextPage,
 * while loading2 blocks a second request until onPageLoaded runs. onPageLoaded adds the parsed
 * items to the adapter. updateFooterVisibility then attaches or removes the PointsLoopView row,
 * which shows loading or failure text and, once enabled after a failure, retries on tap. onScroll
 * also records scroll depth for trackDeepScan.
 */
package com.sankuai.android.spawn.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.loader.content.Loader;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sankuai.android.spawn.R;
import com.sankuai.android.spawn.task.PageLoader;
import com.sankuai.android.spawn.utils.AnalyseUtils;
import com.sankuai.android.spawn.utils.MptUtils;
import com.sankuai.model.CollectionUtils;
import com.sankuai.model.pager.PageIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public abstract class PagedItemListFragment<D, I> extends PullToRefreshListFragment<D, I> implements AbsListView.OnScrollListener {

    /**
     * One id for every page, so restartLoader replaces the previous page's loader instead of
     * adding another.
     */
    protected static final int LOADER_ID = 100;

    /**
     * MODE_FOOTER loads more at the bottom with the loading row as a footer; MODE_HEADER loads at
     * the top with the row as a header and reverses each page.
     */
    protected static final int MODE_FOOTER = 0;
    protected static final int MODE_HEADER = 1;

    private AbsListView.OnScrollListener externalScrollListener;
    private PointsLoopView footerView;
    /**
     * True while the loading row is attached; this keeps updateFooterVisibility from adding it
     * twice.
     */
    private boolean footerLoading;
    protected int lastVisible, firstVisible;
    protected PageIterator<D> pageIterator;
    private int pageMode = MODE_FOOTER;
    private boolean loading2;

    protected int countBeforeLoad;

    protected int maxVisiblePosition = -1;
    protected int currentVisiblePosition = -1;

    private void updateFooterVisibility() {
        // The row stays only while more pages exist and the adapter already has items, so an empty
        // first page shows the empty view rather than a loading row.
        if (pageIterator.hasMore() && (getListAdapter() != null) && getListAdapter().getCount() > 0) {
            if (!footerLoading) {
                showFooterLoading();
            }
        } else {
            footerLoading = false;
            footerView.stop();
            if (pageMode == MODE_FOOTER) {
                getListView().removeFooterView(footerView);
            }
            if (pageMode == MODE_HEADER) {
                getListView().removeHeaderView(footerView);
            }
        }
    }

    protected void loadNextPage() {
        // Remembered for the MODE_HEADER selection step in onPageLoaded.
        countBeforeLoad = getListAdapter().getCount();
        footerView.setText(R.string.page_footer_loading);
        footerView.restart();
        // Disabled so that taps don't request a page again while it loads.
        footerView.setEnabled(false);
        // Null args mean no refresh, so onCreateLoader reuses pageIterator.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    protected void ensureAdapter() {
        if (getListAdapter() == null) {
            setListAdapter(createAdapter());
        }
    }

    protected void showFooterError(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            footerView.setText(R.string.page_footer_failed);
        } else {
            footerView.setText(errorMessage);
        }
        footerView.stop();
        // Enabled now, so tapping the row calls loadNextPage to retry.
        footerView.setEnabled(true);
    }

    protected void showFooterFailed() {
        showFooterError(getString(R.string.page_footer_failed));
    }

    protected abstract BaseListAdapter<I> createAdapter();

    protected abstract PageIterator<D> createPageIterator(boolean refresh);

    protected PageLoader<D> createPageLoader(PageIterator<D> pageIterator) {
        return new PageLoader<>(getActivity(), null, null, false, pageIterator, MptUtils.getPagePath(this));
    }

    protected int getMaxVisiblePosition() {
        return this.maxVisiblePosition;
    }

    protected String getPageName() {
        return "列表页";
    }

    /**
     * 滚动深度统计
     */
    protected void trackDeepScan(String fragmentName) {
        if (getMaxVisiblePosition() >= 0 && getActivity() != null) {
            AnalyseUtils.logEvents(getPageName(), getString(R.string.ga_action_scan_deep), fragmentName, String.valueOf(getMaxVisiblePosition()));
        }
    }

    @Override
    protected void onRetry() {
        // A retry starts over: the counters are reset, and the refresh flag makes onCreateLoader
        // build a new pageIterator.
        countBeforeLoad = 0;
        maxVisiblePosition = -1;
        currentVisiblePosition = -1;
        if (isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("refresh", true);
            getLoaderManager().restartLoader(LOADER_ID, bundle, this);
        }
    }

    @Override
    public Loader<D> onCreateLoader(int id, Bundle bundle) {
        loading2 = true;
        startLoading();
        boolean requestRefresh = false;
        if (bundle != null && bundle.getBoolean("refresh")) {
            requestRefresh = true;
        }
        // Otherwise the iterator from the previous load is passed on.
        if ((pageIterator == null) || requestRefresh) {
            pageIterator = createPageIterator(requestRefresh);
        }
        return createPageLoader(pageIterator);
    }

    @Override
    public void onItemsLoaded(Loader<D> loader, D result, Exception exception) {
        super.onItemsLoaded(loader, result, exception);

        onPageLoaded((PageLoader<D>) loader, result, exception);
    }

    @Override
    protected void handleLoadError(Exception exception, D result) {
        // A failure on the first page (no iterator, or page 0) shows the full error view; later
        // failures only turn the loading row into a failure message.
        if (pageIterator == null || pageIterator.getPage() == 0) {
            super.handleLoadError(exception, result);
        } else if (exception != null) {
            showFooterFailed();
        }
    }

    @Override
    protected View createRefreshView() {
        PullToRefreshBase<ListView> refreshView = (PullToRefreshListView) super.createRefreshView();
        // The top end is used for paging in MODE_HEADER, so refresh is limited to pulling up.
        if (pageMode == MODE_HEADER) {
            refreshView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        }
        return refreshView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        ListView listView = view.findViewById(android.R.id.list);

        // Inflated with the list as parent for its layout params but not attached;
        // showFooterLoading adds it to the list later.
        footerView = (PointsLoopView) inflater.inflate(R.layout.list_footer_more, listView, false);
        footerView.setEnabled(false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });

        footerLoading = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Runs before super clears the cached list, while getListView still returns it.
        getListView().setOnScrollListener(null);
        super.onDestroyView();
        footerView.stop();
        footerView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts depth tracking from the current position; for example, a current position of 12
        // and a max of 30 give a max of 12.
        if (isVisible()) {
            maxVisiblePosition = currentVisiblePosition;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        ListView listView = getListView();
        if (listView != null) {
            // This local shadows the field lastVisible only inside this block; the check further
            // down reads the field.
            int lastVisible = firstVisibleItem + visibleItemCount;
            // A visible footer row means the end is reached: with 23 rows, 1 header and 1 footer,
            // the depth becomes 23 - 1 - 1 = 21 items.
            if (lastVisible > totalItemCount - listView.getFooterViewsCount()) {
                currentVisiblePosition = totalItemCount - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
                maxVisiblePosition = currentVisiblePosition;
            } else {
                // Otherwise the depth is the last visible row minus the headers. For example,
                // first row 5 with 8 visible and 1 header gives 12, kept only if it beats the
                // maximum.
                if (lastVisible - listView.getHeaderViewsCount() > maxVisiblePosition) {
                    maxVisiblePosition = lastVisible - listView.getHeaderViewsCount();
                }
                currentVisiblePosition = lastVisible - listView.getHeaderViewsCount();
            }
        }

        // Compares with the previous call's values, so repeated callbacks at the same position do
        // nothing.
        if (pageMode == MODE_FOOTER && (lastVisible == firstVisibleItem + visibleItemCount)) {
            return;
        }
        if (pageMode == MODE_HEADER && (firstVisible == firstVisibleItem)) {
            return;
        }
        lastVisible = firstVisibleItem + visibleItemCount;
        firstVisible = firstVisibleItem;
        if ((pageIterator != null) && (pageIterator.hasMore())) {
            // Footer mode loads when the last visible row reaches the total, which includes the
            // footer row.
            boolean toLastPage = pageMode == MODE_FOOTER && (visibleItemCount > 0) && (lastVisible >= totalItemCount) && !loading2;
            // Header mode loads when the top row is shown. The limit is 1 while the loading header
            // occupies row 0.
            boolean toFirstPage = pageMode == MODE_HEADER && (visibleItemCount > 0) && (firstVisible <= (footerLoading ? 1 : 0)) && !loading2;
            if (toLastPage || toFirstPage) {
                loadNextPage();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnScrollListener(this);
    }

    protected void onPageLoaded(PageLoader<D> loader, D result, Exception exception) {
        if (exception != null) {
            exception.printStackTrace();
        }
        if (pageIterator == null) {
            pageIterator = loader.getPageIterator();
        }
        stopLoading();
        loading2 = false;
        ensureAdapter();
        List<I> parsedResult = new ArrayList<>();
        // parseItems is called twice here, so it must return the same items each time without side
        // effects.
        if (parseItems(result) != null) {
            parsedResult.addAll(parseItems(result));
        }
        if (pageMode == MODE_HEADER && !CollectionUtils.isEmpty(parsedResult)) {
            Collections.reverse(parsedResult);
        }
        appendItems(parsedResult);
        updateFooterVisibility();
        if (pageMode == MODE_HEADER) {
            // Selects getCount() - countBeforeLoad - 1, where getCount includes the header row.
            // For example, 20 items before the load and 41 rows now (40 items plus the loading
            // header) select row 20.
            getListView().setSelection(getListView().getCount() - countBeforeLoad - 1);
        }
    }

    protected void appendItems(List<I> parseItems) {
        // Assumes the adapter is the BaseListAdapter made by createAdapter; empty pages add
        // nothing.
        if (!CollectionUtils.isEmpty(parseItems)) {
            ((BaseListAdapter<I>) getListAdapter()).addItems(parseItems);
        }
    }


    public void showFooterLoading() {
        footerView.setText(R.string.page_footer_loading);
        footerLoading = true;
        footerView.start();
        if (pageMode == MODE_FOOTER) {
            getListView().addFooterView(footerView, null, false);
        }
        if (pageMode == MODE_HEADER) {
            getListView().addHeaderView(footerView, null, false);// 不可选
        }
    }

    /**
     * Receives every onScroll and onScrollStateChanged call before this fragment handles it, since
     * the list holds only this fragment as its scroll listener.
     */
    public void setScrollListener(AbsListView.OnScrollListener listener) {
        this.externalScrollListener = listener;
    }

    /**
     * Not validated. createRefreshView reads it during onCreateView, so set it before the view is
     * created.
     */
    public void setPageMode(int mode) {
        pageMode = mode;
    }

    protected void startLoading() {
        showProgress(true);
    }

    protected void stopLoading() {
        showProgress(false);
    }

}
