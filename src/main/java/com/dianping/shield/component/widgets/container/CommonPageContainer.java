/*
 * Builds one Shield page's view tree and passes nearly every page-level call on to one of four
 * delegates, so this class holds only the wiring. onCreateView makes the list, its smooth-offset
 * layout manager and the pull-to-refresh wrapper once, and hands them to FuncDelegate and
 * CustomFuncDelegate. Then, on every call, it gives the root that the base container returns to
 * LEEDelegate and BgMaskFuncDelegate. Calls that reach a delegate before onCreateView has run find
 * that delegate with no container set yet, and the list getters return null until then. The list
 * enters the root through the base container's setHeaderView, not through this class's override of
 * it.
 */
package com.dianping.shield.component.widgets.container;

import com.dianping.agentsdk.pagecontainer.RecyclerViewPageContainerInterface;
import com.dianping.shield.feature.PositionInfoInterface;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.agentsdk.sectionrecycler.layoutmanager.LinearLayoutManagerWithSmoothOffset;
import com.dianping.shield.component.interfaces.OnDidInterceptTouchListener;
import com.dianping.shield.component.interfaces.OnDragStatusListener;
import com.dianping.shield.component.interfaces.OnInterceptTouchListener;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.component.widgets.ScDampingEmptyHeaderView;
import com.dianping.shield.component.widgets.container.delegate.BgMaskFuncDelegate;
import com.dianping.shield.component.widgets.container.delegate.CustomFuncDelegate;
import com.dianping.shield.component.widgets.container.delegate.FuncDelegate;
import com.dianping.shield.component.widgets.container.delegate.LEEDelegate;
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener;
import com.dianping.voyager.widgets.container.GCPullToRefreshBase;
import com.dianping.voyager.widgets.container.GCPullToRefreshRecyclerView;
import com.dianping.voyager.widgets.container.LoadErrorEmptyView;

/**
 * A Shield page's container: a list that the page's cell manager lays the agents' cells out in,
 * inside a pull-to-refresh view, under the base container's load/error/empty view. Its delegates do
 * the work: FuncDelegate the list's hooks and positions, LEEDelegate the load/error/empty states
 * and the pull to refresh, CustomFuncDelegate the page's settings (header view over the list,
 * insets, content-offset listeners), BgMaskFuncDelegate the page's background and mask layers.
 */
public class CommonPageContainer extends CommonBasePageContainer implements IPageContainerLayoutManagerFunc, IPageContainerFunc, IPageContainerCustomFunc, IPageContainerBgMaskFunc,
        RecyclerViewPageContainerInterface, PositionInfoInterface {

    /**
     * Null until the first onCreateView, which also uses it as its build-once guard;
     * getAgentContainerView and getScrollableView both return this same list.
     */
    private PageContainerRecyclerView recyclerView;
    /**
     * Package-private; once set it is always a LinearLayoutManagerWithSmoothOffset, and
     * CustomFuncDelegate is given the same instance.
     */
    LinearLayoutManager layoutManager;
    /**
     * Wraps recyclerView. LEEDelegate and CustomFuncDelegate take this wrapper as their container,
     * while FuncDelegate and BgMaskFuncDelegate take the bare list.
     */
    private GCPullToRefreshRecyclerView pullToRefreshView;
    /**
     * The delegates are made in the constructor, before any view exists, and get their views only
     * later, in onCreateView.
     */
    private final FuncDelegate funcDelegate;
    private final LEEDelegate leeDelegate;
    private final CustomFuncDelegate customFuncDelegate;
    private final BgMaskFuncDelegate bgMaskFuncDelegate;

    /**
     * Each delegate gets the container's context. Only BgMaskFuncDelegate is also given a
     * reference back to this container, and it gets it before any view is built.
     */
    public CommonPageContainer(Context context) {
        super(context);
        funcDelegate = new FuncDelegate(context);
        leeDelegate = new LEEDelegate(context);
        customFuncDelegate = new CustomFuncDelegate(context);
        bgMaskFuncDelegate = new BgMaskFuncDelegate(context);
        bgMaskFuncDelegate.setPageContainer(this);
    }

    /** How the page's list is pulled past its ends. */
    public enum PullToRefreshMode {
        PULL_DOWN, PULL_UP_TO_REFRESH, DISABLED, DISABLED_NUM_CHANGE
    }

    /** Told when the user pulls the page down to refresh it. */
    public interface OnRefreshListener {
        /**
         * Registered through setRefreshListener, which hands the listener straight to LEEDelegate;
         * it receives the pull-to-refresh view that was pulled.
         */
        void onRefresh(GCPullToRefreshBase<RecyclerView> refreshView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list and its wrappers are built only on the first call, so a later call reuses the
        // same list, layout manager and wrapper objects.
        if (recyclerView == null) {
            recyclerView = new PageContainerRecyclerView(getContext());
            layoutManager = new LinearLayoutManagerWithSmoothOffset(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // The wrapper is built around the list made just above, so each delegate below is
            // handed either this wrapper or that same list.
            pullToRefreshView = new GCPullToRefreshRecyclerView(getContext(), recyclerView);
            funcDelegate.setContainer(recyclerView);
            // This frame holds the wrapper, filling it, and becomes CustomFuncDelegate's container
            // view.
            FrameLayout listLayout = new FrameLayout(getContext());
            listLayout.addView(pullToRefreshView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // the base container lays this view over its whole content area
            super.setHeaderView(listLayout);
            // super.setHeaderView is called directly above because this class's own setHeaderView
            // sends views to CustomFuncDelegate instead. setupViews runs only after the delegate
            // has its frame, its wrapper and its layout manager.
            customFuncDelegate.setContainerView(listLayout);
            customFuncDelegate.setContainer(pullToRefreshView);
            customFuncDelegate.setLayoutManager(layoutManager);
            customFuncDelegate.setupViews();
        }
        // super.onCreateView runs on every call, and the root it returns is handed again to
        // LEEDelegate and BgMaskFuncDelegate. Both therefore work against the latest root, while
        // the list and the wrapper stay the same.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        leeDelegate.setContainerView(root);
        leeDelegate.setContainer(pullToRefreshView);
        bgMaskFuncDelegate.setContainerView(root);
        bgMaskFuncDelegate.setContainer(recyclerView);
        return root;
    }

    /**
     * The load/error/empty model goes to LEEDelegate, which, after onCreateView, works on the
     * latest root and on the pull-to-refresh wrapper.
     */
    @Override
    public void setViewModel(LoadErrorEmptyView.LoadErrorEmptyViewModel viewModel) {
        leeDelegate.setModel(viewModel);
    }

    @Override
    public void setRetryListener(LoadErrorEmptyView.LoadRetryListener retryListener) {
        leeDelegate.setRetryListener(retryListener);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        leeDelegate.setRefreshListener(listener);
    }

    /**
     * Null before the first onCreateView.
     */
    public GCPullToRefreshRecyclerView getRefreshableView() {
        return pullToRefreshView;
    }

    @Override
    public PageContainerRecyclerView getAgentContainerView() {
        return recyclerView;
    }

    /**
     * Child lookups are answered by FuncDelegate, whose only view set here is the list, rather
     * than by the base container.
     */
    @Override
    public View getChildAt(int index) {
        return funcDelegate.getChildAt(index);
    }

    @Override
    public int getChildCount() {
        return funcDelegate.getChildCount();
    }

    /**
     * Visible positions come from FuncDelegate; the completely visible pair can differ from the
     * plain pair when a row at either end is partly cut off.
     */
    @Override
    public int getFirstVisiblePosition() {
        return funcDelegate.getFirstVisiblePosition();
    }

    @Override
    public int getFirstCompletelyVisiblePosition() {
        return funcDelegate.getFirstCompletelyVisiblePosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return funcDelegate.getLastVisiblePosition();
    }

    @Override
    public int getLastCompletelyVisiblePosition() {
        return funcDelegate.getLastCompletelyVisiblePosition();
    }

    @Override
    public void setDescendantFlags(int descendantFlags) {
        funcDelegate.setDescendantFlags(descendantFlags);
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        funcDelegate.setOverScrollMode(overScrollMode);
    }

    @Override
    public void addDragStatusListener(OnDragStatusListener dragStatusListener) {
        funcDelegate.addDragStatusListener(dragStatusListener);
    }

    @Override
    public void removeDragStatusListener(OnDragStatusListener dragStatusListener) {
        funcDelegate.removeDragStatusListener(dragStatusListener);
    }

    @Override
    public void setFlingListener(RecyclerView.OnFlingListener onFlingListener) {
        funcDelegate.setFlingListener(onFlingListener);
    }

    @Override
    public void removeFlingListener(RecyclerView.OnFlingListener onFlingListener) {
        funcDelegate.removeFlingListener(onFlingListener);
    }

    @Override
    public void setTouchListener(View.OnTouchListener touchListener) {
        funcDelegate.setTouchListener(touchListener);
    }

    @Override
    public void addTouchListener(View.OnTouchListener touchListener) {
        funcDelegate.addTouchListener(touchListener);
    }

    @Override
    public void setInterceptTouchListener(OnInterceptTouchListener interceptTouchListener) {
        funcDelegate.setInterceptTouchListener(interceptTouchListener);
    }

    @Override
    public void setDidInterceptTouchListener2(OnDidInterceptTouchListener didInterceptTouchListener) {
        funcDelegate.setDidInterceptTouchListener2(didInterceptTouchListener);
    }

    /**
     * The flag is named for pull-to-refresh interception, but it goes to FuncDelegate, not to the
     * wrapper or to LEEDelegate.
     */
    @Override
    public void setInterceptEnabled(boolean pullToRefreshInterceptEnabled) {
        funcDelegate.setInterceptEnabled(pullToRefreshInterceptEnabled);
    }

    @Override
    public void addScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        funcDelegate.addScrollListener(onScrollListener);
    }

    /**
     * Both scroll-listener names end in the same FuncDelegate call, so a listener added through
     * either one is removed through removeScrollListener.
     */
    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        addScrollListener(listener);
    }

    /**
     * The same value as getScrollOffset, which FuncDelegate supplies.
     */
    @Override
    public int currentOffset() {
        return getScrollOffset();
    }

    @Override
    public void removeScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        funcDelegate.removeScrollListener(onScrollListener);
    }

    @Override
    public void addItemDecoration2(RecyclerView.ItemDecoration decoration) {
        funcDelegate.addItemDecoration2(decoration);
    }

    @Override
    public int getScrollOffset() {
        return funcDelegate.getScrollOffset();
    }

    @Override
    public int getContentScrollY() {
        return funcDelegate.getContentScrollY();
    }

    @Override
    public void setScrollOffset(int offset) {
        funcDelegate.setScrollOffset(offset);
    }

    @Override
    public OnDidInterceptTouchListener getDidInterceptTouchListener() {
        return funcDelegate.getDidInterceptTouchListener();
    }

    /**
     * Unlike the base class's version, this sends the view to CustomFuncDelegate, whose container
     * view is the list's frame. That is why onCreateView calls super.setHeaderView for the frame
     * itself, which this override would otherwise have taken.
     */
    @Override
    public void setHeaderView(View view) {
        customFuncDelegate.setHeaderView(view);
    }

    /**
     * Insets, header and page heights, the refresh switch, the pull mode and scroll enabling are
     * all kept by CustomFuncDelegate, which also holds the layout manager.
     */
    @Override
    public void setTopOffset(int topOffset) {
        customFuncDelegate.setTopOffset(topOffset);
    }

    @Override
    public void setBottomOffset(int bottomOffset) {
        customFuncDelegate.setBottomOffset(bottomOffset);
    }

    @Override
    public void addContentOffsetListener(ContentOffsetListener contentOffsetListener) {
        customFuncDelegate.addContentOffsetListener(contentOffsetListener);
    }

    @Override
    public void removeContentOffsetListener(ContentOffsetListener contentOffsetListener) {
        customFuncDelegate.removeContentOffsetListener(contentOffsetListener);
    }

    @Override
    public void setHeaderHeight(int height) {
        customFuncDelegate.setHeaderHeight(height);
    }

    @Override
    public boolean isRefreshEnabled() {
        return customFuncDelegate.isRefreshEnabled();
    }

    @Override
    public void setRefreshEnabled(boolean refreshEnabled) {
        customFuncDelegate.setRefreshEnabled(refreshEnabled);
    }

    @Override
    public void setPageHeight(int height) {
        customFuncDelegate.setPageHeight(height);
    }

    @Override
    public void setPullToRefreshMode(PullToRefreshMode pullToRefreshMode) {
        customFuncDelegate.setPullToRefreshMode(pullToRefreshMode);
    }

    /**
     * Reads the mode back from CustomFuncDelegate rather than from a field here.
     */
    public PullToRefreshMode getPullToRefreshMode() {
        return customFuncDelegate.getPullToRefreshMode();
    }

    @Override
    public void setOnScrollChangedListener2(PageContainerRecyclerView.OnScrollChangedListener onScrollChangedListener) {
        customFuncDelegate.setOnScrollChangedListener2(onScrollChangedListener);
    }

    @Deprecated
    @Override
    public void setPageLoadingListener(PageContainerRecyclerView.PageLoadingListener pageLoadingListener) {
        customFuncDelegate.setPageLoadingListener(pageLoadingListener);
    }

    @Override
    public void setPageLoadFinishListener(PageContainerRecyclerView.PageLoadFinishListener pageLoadFinishListener) {
        customFuncDelegate.setPageLoadFinishListener(pageLoadFinishListener);
    }

    @Deprecated
    @Override
    public void setViewHeightChangedAnimListener2(ScDampingEmptyHeaderView.ViewHeightChangedAnimListener viewHeightChangedAnimListener) {
        customFuncDelegate.setViewHeightChangedAnimListener2(viewHeightChangedAnimListener);
    }

    @Override
    public void setScrollEnabled(boolean scrollEnabled) {
        customFuncDelegate.setScrollEnabled(scrollEnabled);
    }

    /**
     * The same object as getAgentContainerView, typed as a ViewGroup.
     */
    public ViewGroup getScrollableView() {
        return recyclerView;
    }

    /**
     * Background and mask calls go to BgMaskFuncDelegate, whose container is the bare list and
     * whose container view is the latest root. Views passed before onCreateView reach it before
     * either is set.
     */
    @Override
    public void addBackgroundView(View view, FrameLayout.LayoutParams params) {
        bgMaskFuncDelegate.addBackgroundView(view, params);
    }

    @Override
    public void addMaskView(View view, FrameLayout.LayoutParams params, boolean shouldCover) {
        bgMaskFuncDelegate.addMaskView(view, params, shouldCover);
    }

    @Override
    public void addMaskViewPair(View leftMask, View rightMask, FrameLayout.LayoutParams params) {
        // The left and right views share one set of layout params.
        bgMaskFuncDelegate.addMaskViewPair(leftMask, rightMask, params);
    }

    @Override
    public void addBackgroundViewPair(View leftBg, View rightBg, FrameLayout.LayoutParams params) {
        bgMaskFuncDelegate.addBackgroundViewPair(leftBg, rightBg, params);
    }

    @Override
    public void addTopMaskView(View view, FrameLayout.LayoutParams params) {
        bgMaskFuncDelegate.addTopMaskView(view, params);
    }

    @Override
    public void addBottomMaskView(View view, FrameLayout.LayoutParams params) {
        bgMaskFuncDelegate.addBottomMaskView(view, params);
    }

    /**
     * The mask's alpha and color are kept by BgMaskFuncDelegate, not on any view held here.
     */
    @Override
    public void setMaskAlpha(int value) {
        bgMaskFuncDelegate.setMaskAlpha(value);
    }

    @Override
    public void setMaskColor(int color) {
        bgMaskFuncDelegate.setMaskColor(color);
    }
}
