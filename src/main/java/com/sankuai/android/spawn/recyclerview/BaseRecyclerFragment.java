/*
 * Base fragment that shows a paged list in a pull-to-refresh RecyclerView, with progress and empty
 * views stacked in a FrameLayout. One loader with a fixed id drives all loading: onActivityCreated
 * starts it, scrolling near the end restarts it for the next page, and pull-to-refresh or a tap on
 * the empty view restarts it with a refresh flag. onLoadFinished appends each page to the adapter,
 * creating the adapter and its loading footer on the first non-empty page. It hides the footer
 * when a page comes back empty, which stops further paging. Subclasses supply the adapter and the
 * page iterator.
 */
package com.sankuai.android.spawn.recyclerview;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sankuai.android.spawn.R;
import com.sankuai.android.spawn.base.BaseFragment;
import com.sankuai.android.spawn.base.PointsLoopView;
import com.sankuai.android.spawn.task.PageLoader;
import com.sankuai.android.spawn.utils.CollectionUtils;
import com.sankuai.android.spawn.utils.MptUtils;
import com.sankuai.model.pager.PageIterator;

import java.util.List;

/**
 * Fragment基类，分页加载 支持pull to refresh
 */
public abstract class BaseRecyclerFragment<T> extends BaseFragment implements LoaderManager.LoaderCallbacks<List<T>>,
        PullToRefreshBase.OnRefreshListener {

    /**
     * The same id is used for initLoader and every restartLoader, so each restart replaces the
     * running loader.
     */
    private static final int LOADER_ID = 110;
    private PullToRefreshRecyclerView contentView;

    /**
     * Highest last-visible position seen while no load was running.
     */
    private int lastLoadedItem = 0;

    /**
     * Added to the first visible position in the paging test. A load starts when at most this
     * many items lie beyond the visible ones.
     */
    private int prefetchThreshold = 5;

    /**
     * Set in onCreateLoader. Cleared when a load finishes.
     */
    private boolean isLoading;

    /**
     * Set by refreshData so the next onLoadFinished clears old items first; reset after every
     * finished load.
     */
    private boolean refreshing = false;
    /**
     * Kept across restarts so paging continues; replaced only when null or when a refresh is
     * requested.
     */
    private PageIterator pageIterator;
    /**
     * A visible footer means more pages may follow; the scroll listener loads only while it is
     * visible.
     */
    private View footerView, emptyView;
    private View progressView;
    private LinearLayoutManager rvLinearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        FrameLayout layout = new FrameLayout(context);

        layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout progress = createProgressView(context);
        layout.addView(progress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.addView(createListView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.addView(createEmptyView());
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        return layout;
    }

    /**
     * A missing adapter or zero items shows the empty view. The list is made INVISIBLE rather than
     * GONE, so it keeps its layout.
     */
    public void updateEmptyState() {
        progressView.setVisibility(View.GONE);
        if (null == contentView.getRefreshableView().getAdapter() || contentView.getRefreshableView().getAdapter().getItemCount() == 0) {
            contentView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses an existing loader with this id, so returning to the fragment does not
        // start over.
        loaderManager.initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on contentView having been created in onCreateView.
        contentView.setOnRefreshListener(this);

        // 上拉加载更多
        contentView.getRefreshableView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int first = rvLinearLayoutManager.findFirstVisibleItemPosition();
                int last = rvLinearLayoutManager.findLastVisibleItemPosition();
                int headerViewsCount = rvLinearLayoutManager.getChildCount();
                if (!isLoading && last > lastLoadedItem) {
                    lastLoadedItem = last;
                }

                // Example: 30 items, 8 attached children and first position 17 give 30 - 8 = 22 <=
                // 17 + 5, so the next page is requested.
                if (!isLoading && footerView != null && footerView.getVisibility() == View.VISIBLE
                        && rvLinearLayoutManager.getItemCount() - headerViewsCount <= first + prefetchThreshold) {
                    LoaderManager loaderManager = getLoaderManager();
                    // Null arguments mean no refresh flag, so onCreateLoader keeps the current
                    // page iterator.
                    loaderManager.restartLoader(LOADER_ID, null, BaseRecyclerFragment.this);
                }

            }

        });
    }

    public RecyclerView.Adapter getRecyclerAdapter() {
        return contentView.getRefreshableView().getAdapter();
    }

    protected abstract BaseHeaderRecyclerAdapter createAdapter();

    protected View createListView() {
        View contentLayout = LayoutInflater.from(getActivity()).inflate(R.layout.recycle_list_view, null);

        contentView = (PullToRefreshRecyclerView) contentLayout;

        rvLinearLayoutManager = new LinearLayoutManager(getActivity());

        contentView.getRefreshableView().setLayoutManager(rvLinearLayoutManager);

        return contentLayout;
    }

    protected View createEmptyView() {
        // Tapping the empty view triggers the same refresh as pull-to-refresh.
        LinearLayout errorView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.empty_text, null);
        TextView text = (TextView) errorView.findViewById(R.id.text);
        text.setText(getEmptyText());
        emptyView = errorView;

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        return errorView;
    }

    protected CharSequence getEmptyText() {
        return getString(R.string.empty_info);
    }

    protected LinearLayout createProgressView(Context context) {
        LinearLayout progress = new LinearLayout(context);
        progress.setOrientation(LinearLayout.VERTICAL);
        // Starts hidden; onCreateView shows it until the first load finishes.
        progress.setVisibility(View.GONE);
        progress.setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(context).inflate(R.layout.progress_layout, null);
        FrameLayout.LayoutParams wrapparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progress.addView(view, wrapparams);
        progressView = progress;
        return progress;
    }

    @Override
    public Loader<List<T>> onCreateLoader(int arg0, Bundle arg1) {
        // Marks a load as running before it starts, which blocks scroll-triggered paging and
        // refreshData until onLoadFinished.
        isLoading = true;
        // Only the refreshData path passes this flag; a fresh iterator restarts paging from its
        // beginning.
        boolean refresh = arg1 != null && arg1.getBoolean("refresh");
        if (pageIterator == null || refresh) {
            pageIterator = createPageIterator(refresh);
        }
        PageLoader<List<T>> pageLoader = createLoader(pageIterator);
        return pageLoader;
    }

    protected PageLoader<List<T>> createLoader(PageIterator<List<T>> pageIterator) {
        return new PageLoader<List<T>>(getActivity(), null, null, false, pageIterator, MptUtils.getPagePath(this));
    }

    protected abstract PageIterator createPageIterator(boolean refresh);

    @Override
    public void onLoadFinished(Loader<List<T>> arg0, List<T> datas) {
        isLoading = false;
        // The pull indicator is cleared for every result, including an empty or null one.
        contentView.onRefreshComplete();
        if (!CollectionUtils.isNullOrEmpty(datas)) {
            BaseHeaderRecyclerAdapter adapter = (BaseHeaderRecyclerAdapter) contentView.getRefreshableView().getAdapter();
            // The adapter and footer are created only once, on the first non-empty page.
            if (adapter == null) {
                adapter = createAdapter();
                footerView = createFooterView();
                adapter.addFooter(footerView);
                contentView.getRefreshableView().setAdapter(adapter);
            }
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
            // A refresh replaces the shown items instead of appending to them.
            if (refreshing) {
                adapter.clearItems();
            }

            adapter.addData(datas);
        } else if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
        updateEmptyState();

        refreshing = false;
    }

    private View createFooterView() {

        PointsLoopView view = (PointsLoopView) getActivity().getLayoutInflater().inflate(R.layout.list_footer_more, (ViewGroup) getView(), false);
        view.setText(R.string.page_footer_loading);
        view.start();
        return view;

    }

    /**
     * Ignored while a load is running, so a refresh cannot interrupt a page load.
     */
    private void refreshData() {
        if (!isLoading) {
            contentView.setRefreshing();
            refreshing = true;
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            Bundle args = new Bundle();
            args.putBoolean("refresh", true);
            LoaderManager loaderManager = getLoaderManager();
            loaderManager.restartLoader(LOADER_ID, args, BaseRecyclerFragment.this);
        }
    }


    @Override
    public void onRefresh(PullToRefreshBase arg0) {
        refreshData();
    }

    /**
     * Nothing is released here; the adapter keeps its items.
     */
    @Override
    public void onLoaderReset(Loader<List<T>> arg0) {
    }
}
