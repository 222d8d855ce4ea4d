/*
 * Keeps configuration for a page container and applies it to whichever view the base delegate
 * returns from getContainer(). That view is either a PageContainerRecyclerView or a
 * GCPullToRefreshRecyclerView that wraps one. Each setter stores its value in a field and pushes
 * it to the container at once when the type matches. setupViews() then replays the stored state
 * onto the current container, so setters may be called before or after the views exist. Scroll and
 * content-offset events reach the registered listener lists and the title bar through anonymous
 * callbacks that read the fields when each event fires. reset() returns every field to its
 * default.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.agentsdk.pagecontainer.FirstItemScrollListener;
import com.dianping.agentsdk.pagecontainer.SetAutoOffsetInterface;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.component.widgets.ScDampingEmptyHeaderView;
import com.dianping.shield.component.widgets.ScTitleBar;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.component.widgets.container.IPageContainerCustomFunc;
import com.dianping.shield.layoutmanager.TopLinearLayoutManager;
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener;
import com.dianping.voyager.widgets.container.GCPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the page container's custom-function interface and as the auto-offset target, so
 * both kinds of caller share the one autoOffset field.
 */
public class CustomFuncDelegate extends PageContainerBaseDelegate<ViewGroup> implements IPageContainerCustomFunc, SetAutoOffsetInterface {

    /**
     * Created lazily by addFirstItemScrollListener; null until the first add. The scroll callbacks
     * installed in setupViews iterate it on each event.
     */
    private List<FirstItemScrollListener> firstItemScrollListeners;
    private View customView;
    /**
     * Kept so setupViews can re-apply the value to a container created after setAutoOffset was
     * called.
     */
    private int autoOffset;
    /**
     * Re-applied in setupViews only when non-zero, so an inset of 0 is never pushed there
     * explicitly.
     */
    private int contentInset;
    /**
     * Filled by setBottomOffset; setupViews treats 0 as unset and skips it.
     */
    private int backgroundColor;
    /**
     * Defaults to PULL_UP_TO_REFRESH, and reset() restores this value through the setter.
     */
    private CommonPageContainer.PullToRefreshMode pullToRefreshMode = CommonPageContainer.PullToRefreshMode.PULL_UP_TO_REFRESH;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Lazily created and set back to null by reset(); null entries are allowed but skipped when
     * events are dispatched.
     */
    private List<ContentOffsetListener> contentOffsetListeners;

    /**
     * Read at event time by the wrapper callback in setupViews, so replacing it later still
     * affects a GCPullToRefreshRecyclerView container.
     */
    private PageContainerRecyclerView.OnScrollChangedListener scrollChangedListener;
    private ScTitleBar titleBar;
    private PageContainerRecyclerView.PageLoadingListener pageLoadingListener;
    private PageContainerRecyclerView.PageLoadFinishListener pageLoadFinishListener;
    private ScDampingEmptyHeaderView.ViewHeightChangedAnimListener viewHeightChangedAnimListener;

    // Applies the offset to the layout manager and to the underlying recycler view.
    private void updateAutoOffset(int autoOffset) {
        // A null layout manager fails instanceof, so the auto-offset call is simply skipped.
        if (getLayoutManager() instanceof TopLinearLayoutManager) {
            ((TopLinearLayoutManager)getLayoutManager()).setAutoOffset(autoOffset);
        }
        if (getContainer() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView)getContainer()).setAutoOffset(autoOffset);
        } else if (getContainer() instanceof GCPullToRefreshRecyclerView) {
            // For the pull-to-refresh wrapper, the offset goes to its inner refreshable view, and
            // only when that view is a PageContainerRecyclerView.
            ViewGroup container = ((GCPullToRefreshRecyclerView) getContainer()).getRefreshableView();
            if (container instanceof PageContainerRecyclerView) {
                ((PageContainerRecyclerView)container).setAutoOffset(autoOffset);
            }
        }
    }

    private void removeCustomView() {
        // Removes the view only when the container view is its current parent, so a header that
        // was moved elsewhere is left alone.
        if (getContainerView() instanceof FrameLayout && customView != null && customView.getParent() == getContainerView()) {
            ((FrameLayout) getContainerView()).removeView(customView);
        }
    }

    private void addCustomView(View customView) {
        if (getContainerView() instanceof FrameLayout && customView != null) {
            // ViewGroup.addView throws if the child already has a parent, so the view is first
            // detached from any previous parent.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup)customView.getParent()).removeView(customView);
            }
            ((FrameLayout) getContainerView()).addView(customView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public CustomFuncDelegate(Context context) {
        super(context);
    }

    @Override
    public boolean isRefreshEnabled() {
        // Only a direct PageContainerRecyclerView reports its state; a wrapped one or any other
        // container gives false.
        if (getContainer() instanceof PageContainerRecyclerView) {
            return ((PageContainerRecyclerView)getContainer()).isRefreshEnabled();
        }
        return false;
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        if (getContainer() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView)getContainer()).setRefreshEnabled(enabled);
        }
    }

    @Override
    public void setHeaderView(View view) {
        // The old header is removed before the field is replaced; passing null just removes the
        // current header.
        removeCustomView();
        customView = view;
        addCustomView(customView);
    }

    @Override
    public void setHeaderHeight(int height) {
        // Only a direct PageContainerRecyclerView receives the height; otherwise the call has no
        // effect and nothing is stored.
        if (getContainer() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) getContainer()).setHeaderViewOrgHeight(height);
        }
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        // Forwards the flag as setFrozenEnabled on the recycler view; nothing is stored, so
        // setupViews does not replay it.
        if (getContainer() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView)getContainer()).setFrozenEnabled(enabled);
        }
    }

    @Override
    public void addContentOffsetListener(ContentOffsetListener contentOffsetListener) {
        // The list is created on first use. The same listener can be added more than once and is
        // then notified once per entry.
        if (this.contentOffsetListeners == null) {
            contentOffsetListeners = new ArrayList<>();
        }
        contentOffsetListeners.add(contentOffsetListener);
    }

    @Override
    public void removeContentOffsetListener(ContentOffsetListener contentOffsetListener) {
        if (contentOffsetListeners != null) {
            // List.remove(Object) drops only the first matching entry, so a duplicate registration
            // needs one remove per add.
            contentOffsetListeners.remove(contentOffsetListener);
        }
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public View getCustomView() {
        return customView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void setPageLoadFinishListener(PageContainerRecyclerView.PageLoadFinishListener pageLoadFinishListener) {
        this.pageLoadFinishListener = pageLoadFinishListener;
        // The listener is stored so setupViews can attach it again. Here it goes to a direct
        // recycler view or to the one inside the pull-to-refresh wrapper.
        if (getContainer() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView)getContainer()).setPageLoadFinishListener(pageLoadFinishListener);
        }
        if (getContainer() instanceof GCPullToRefreshRecyclerView) {
            ViewGroup container = ((GCPullToRefreshRecyclerView) getContainer()).getRefreshableView();
            if (container instanceof PageContainerRecyclerView) {
                ((PageContainerRecyclerView)container).setPageLoadFinishListener(pageLoadFinishListener);
            }
        }
    }

    @Override
    public void setTopOffset(int topOffset) {
        // Stored as the content inset and applied right away only to a direct
        // PageContainerRecyclerView.
        this.contentInset = topOffset;
        if (getContainer() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView)getContainer()).setContentInset(topOffset);
        }
    }

    public void setCustomViewTopMargin(int customViewTopMargin) {
        if (customView != null) {
            ViewGroup.LayoutParams params = customView.getLayoutParams();
            // Only FrameLayout.LayoutParams carry a top margin. addCustomView assigns that type,
            // so a header not yet added (with null or other params) is left unchanged.
            if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
                layoutParams.topMargin = customViewTopMargin;
                // Setting the params again is what makes the view pick up the new margin and lay
                // itself out again.
                customView.setLayoutParams(layoutParams);
            }
        }

    }


    @Override
    public int getAutoOffset() {
        // The value is read from the view, not from the autoOffset field. A value stored before
        // any container existed is therefore not reported.
        if (getContainer() instanceof PageContainerRecyclerView) {
            return ((PageContainerRecyclerView)getContainer()).getAutoOffset();
        } else if (getContainer() instanceof GCPullToRefreshRecyclerView) {
            ViewGroup container = ((GCPullToRefreshRecyclerView) getContainer()).getRefreshableView();
            if (container instanceof PageContainerRecyclerView) {
                return ((PageContainerRecyclerView) container).getAutoOffset();
            }
        }
        // Falls back to 0 when neither container shape is present.
        return 0;
    }

    @Override
    public void setPageLoadingListener(PageContainerRecyclerView.PageLoadingListener pageLoadingListener) {
        // Applied now only to a direct PageContainerRecyclerView; setupViews attaches the stored
        // listener later in that same case.
        this.pageLoadingListener = pageLoadingListener;
        if (getContainer() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView)getContainer()).setPageLoadingListener(pageLoadingListener);
        }
    }

    @Override
    public void setPullToRefreshMode(CommonPageContainer.PullToRefreshMode pullToRefreshMode) {
        this.pullToRefreshMode = pullToRefreshMode;

        // The two checks below run one after the other. DISABLED turns off pull-extra and pull
        // refresh and clears offset-change. DISABLED_NUM_CHANGE first enables both, then the
        // second check turns pull-extra off again and sets offset-change. Any other mode leaves
        // pull-extra and refresh on and offset-change off.
        if (getContainer() instanceof PageContainerRecyclerView) {
            if (pullToRefreshMode == CommonPageContainer.PullToRefreshMode.DISABLED) {
                ((PageContainerRecyclerView)getContainer()).setPullExtraEnable(false);
                ((PageContainerRecyclerView)getContainer()).disablePullRefresh();
            } else {
                ((PageContainerRecyclerView)getContainer()).setPullExtraEnable(true);
                ((PageContainerRecyclerView)getContainer()).enablePullRefresh();
            }
            // Runs after the first check, so for DISABLED_NUM_CHANGE it overrides the pull-extra
            // value set just above.
            if (pullToRefreshMode == CommonPageContainer.PullToRefreshMode.DISABLED_NUM_CHANGE) {
                ((PageContainerRecyclerView)getContainer()).setPullExtraEnable(false);
                ((PageContainerRecyclerView) getContainer()).setOffsetChangeWithDisableScrollEnable(true);
            } else {
                ((PageContainerRecyclerView) getContainer()).setOffsetChangeWithDisableScrollEnable(false);
            }
        }
    }

    public CommonPageContainer.PullToRefreshMode getPullToRefreshMode() {
        return pullToRefreshMode;
    }

    @Override
    public void setBottomOffset(int bottomOffset) {
        // The int is stored in the backgroundColor field and applied as the container view's
        // background color; setupViews reapplies it when non-zero.
        this.backgroundColor = bottomOffset;
        if (getContainerView() != null) {
            getContainerView().setBackgroundColor(bottomOffset);
        }
    }

    public void removeFirstItemScrollListener(FirstItemScrollListener firstItemScrollListener) {
        if (firstItemScrollListeners!=null) {
            firstItemScrollListeners.remove(firstItemScrollListener);
        }
    }

    /**
     * Stored as well as forwarded, so setupViews can attach it to a direct
     * PageContainerRecyclerView created later.
     */
    @Deprecated
    @Override
    public void setViewHeightChangedAnimListener2(ScDampingEmptyHeaderView.ViewHeightChangedAnimListener viewHeightChangedAnimListener) {
        this.viewHeightChangedAnimListener = viewHeightChangedAnimListener;
        if (getContainer() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView)getContainer()).setViewHeightChangedAnimListener(viewHeightChangedAnimListener);
        }
    }

    @Override
    public void setAutoOffset(int autoOffset) {
        // The field is written first so setupViews can replay the same value. updateAutoOffset
        // then pushes it to the layout manager and the container at once.
        this.autoOffset = autoOffset;
        this.updateAutoOffset(autoOffset);

    }

    @Override
    public void reset() {
        // The header is detached before its reference is cleared, so it is not left inside the
        // container view.
        removeCustomView();
        this.customView = null;
        this.scrollChangedListener = null;
        this.autoOffset = 0;
        this.layoutManager = null;
        this.backgroundColor = 0;
        this.contentInset = 0;
        if (this.contentOffsetListeners != null) {
            this.contentOffsetListeners.clear();
            this.contentOffsetListeners = null;
        }
        this.titleBar = null;
        // Goes through the setter rather than the field, so a current container is also returned
        // to the default pull settings.
        this.setPullToRefreshMode(CommonPageContainer.PullToRefreshMode.PULL_UP_TO_REFRESH);
        this.pageLoadingListener = null;
        this.pageLoadFinishListener = null;
        this.viewHeightChangedAnimListener = null;
        // The base reset runs last, after this class has cleaned up its views and listeners.
        super.reset();
    }

    public void addFirstItemScrollListener(FirstItemScrollListener firstItemScrollListener) {
        if (firstItemScrollListeners==null){
            firstItemScrollListeners = new ArrayList<>();
        }
        firstItemScrollListeners.add(firstItemScrollListener);
    }


    @Override
    public void setPageHeight(int pageHeight) {
        // The value is passed to the recycler view's setUpdateDuration; nothing is stored for
        // later replay.
        if (getContainer() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) getContainer()).setUpdateDuration(pageHeight);
        }
    }

    @Override
    public void setupViews() {
        // Wrapper case: scroll changes are relayed through a callback that reads
        // scrollChangedListener on each event rather than capturing it now.
        if (getContainer() instanceof GCPullToRefreshRecyclerView) {
            ((GCPullToRefreshRecyclerView) getContainer()).setOnScrollChangedListener(new GCPullToRefreshRecyclerView.OnScrollChangedListener(){

                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                    if (scrollChangedListener != null){
                        scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
                    }
                }
            });

            // Looks up the PageContainerRecyclerView inside the wrapper; if the inner view is of
            // another type, no recycler-view listeners are installed.
            PageContainerRecyclerView container=null;
            ViewGroup view = getContainer();
            if (view instanceof GCPullToRefreshRecyclerView) {
                ViewGroup child = ((GCPullToRefreshRecyclerView) view).getRefreshableView();
                if (child instanceof PageContainerRecyclerView) {
                    container = (PageContainerRecyclerView) child;
                }
            } else if (view instanceof PageContainerRecyclerView) {
                container = (PageContainerRecyclerView)view;
            }

            if (container != null) {
                if (pageLoadFinishListener != null) {
                    container.setPageLoadFinishListener(pageLoadFinishListener);
                }

                // Fans each first-item scroll event out to every registered listener. The title
                // bar then gets the position with its sign flipped.
                container.setFirstItemScrollListener(new FirstItemScrollListener() {
                    @Override
                    public void onFirstItemScroll(int firstCompletelyVisibleItemPosition, int offset, boolean end) {
                        if (firstItemScrollListeners != null) {
                            for (FirstItemScrollListener firstItemScrollListener : firstItemScrollListeners) {
                                if (firstItemScrollListener != null) {
                                    firstItemScrollListener.onFirstItemScroll(firstCompletelyVisibleItemPosition, offset, end);
                                }
                            }
                        }
                        if (titleBar!=null){
                            titleBar.onFirstItemScroll(- firstCompletelyVisibleItemPosition, offset, end);
                        }
                    }
                });
                // In the wrapper case, content offsets go only to the registered listeners; the
                // title bar is not told.
                container.setContentOffsetListener(new ContentOffsetListener() {
                    @Override
                    public void onContentOffsetChanged(int offsetX, int offsetY) {
                        if (contentOffsetListeners != null) {
                            for (ContentOffsetListener contentOffsetListener : contentOffsetListeners) {
                                if (contentOffsetListener != null){
                                    contentOffsetListener.onContentOffsetChanged(offsetX, offsetY);
                                }
                            }
                        }
                    }
                });
            }

        } else if (getContainer() instanceof PageContainerRecyclerView) {

            // Same mode mapping as setPullToRefreshMode, repeated here because the mode may have
            // been set before this container existed.
            if (pullToRefreshMode == CommonPageContainer.PullToRefreshMode.DISABLED) {
                ((PageContainerRecyclerView)getContainer()).setPullExtraEnable(false);
                ((PageContainerRecyclerView)getContainer()).disablePullRefresh();
            } else {
                ((PageContainerRecyclerView)getContainer()).setPullExtraEnable(true);
                ((PageContainerRecyclerView)getContainer()).enablePullRefresh();
            }

            if (pullToRefreshMode == CommonPageContainer.PullToRefreshMode.DISABLED_NUM_CHANGE) {
                ((PageContainerRecyclerView)getContainer()).setPullExtraEnable(false);
                ((PageContainerRecyclerView) getContainer()).setOffsetChangeWithDisableScrollEnable(true);
            } else {
                ((PageContainerRecyclerView) getContainer()).setOffsetChangeWithDisableScrollEnable(false);
            }

            ((PageContainerRecyclerView)getContainer()).setFirstItemScrollListener(new FirstItemScrollListener() {
                @Override
                public void onFirstItemScroll(int firstCompletelyVisibleItemPosition, int offset, boolean end) {
                    if (firstItemScrollListeners != null) {
                        for (FirstItemScrollListener firstItemScrollListener : firstItemScrollListeners) {
                            if (firstItemScrollListener != null){
                                firstItemScrollListener.onFirstItemScroll(firstCompletelyVisibleItemPosition, offset, end);
                            }
                        }
                    }
                }
            });
            ((PageContainerRecyclerView)getContainer()).setOnScrollChangedListener(scrollChangedListener);
            ((PageContainerRecyclerView)getContainer()).setContentOffsetListener(new ContentOffsetListener() {
                @Override
                public void onContentOffsetChanged(int offsetX, int offsetY) {
                    if (contentOffsetListeners != null) {
                        for (ContentOffsetListener contentOffsetListener : contentOffsetListeners) {
                            if (contentOffsetListener != null) {
                                contentOffsetListener.onContentOffsetChanged(offsetX, offsetY);
                            }
                        }
                    }
                    // In the direct case the title bar follows the vertical content offset, with
                    // 80dp converted to pixels for the current display.
                    if (titleBar!=null) {
                        titleBar.onContentOffsetChanged(offsetY, ViewUtils.dip2px(getContext(), 80.0F));
                    }
                }
            });
            // Zero is skipped, so the container keeps whatever inset it already has unless a
            // non-zero value was set.
            if (contentInset != 0) {
                ((PageContainerRecyclerView)getContainer()).setContentInset(contentInset);
            }
            // Re-attaches any header set before the container was ready. addCustomView does
            // nothing if it is null or the container view is not a FrameLayout.
            addCustomView(customView);

            if (pageLoadingListener != null) {
                ((PageContainerRecyclerView)getContainer()).setPageLoadingListener(pageLoadingListener);
            }

            if (pageLoadFinishListener != null) {
                ((PageContainerRecyclerView)getContainer()).setPageLoadFinishListener(pageLoadFinishListener);
            }

            if (viewHeightChangedAnimListener!=null){
                ((PageContainerRecyclerView)getContainer()).setViewHeightChangedAnimListener(viewHeightChangedAnimListener);
            }
        }
        // Runs for both container shapes and for none. A stored offset of 0 is still pushed, and
        // the layout manager is updated even without a matching container.
        updateAutoOffset(autoOffset);

        // A background of 0 counts as unset and is never applied here.
        if (backgroundColor != 0) {
            getContainerView().setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onDetach() {
        // Empties the list but keeps it, so listeners added after detach are still notified by the
        // callbacks already installed.
        if (firstItemScrollListeners!=null) {
            firstItemScrollListeners.clear();
        }
    }

    @Override
    public void setOnScrollChangedListener2(PageContainerRecyclerView.OnScrollChangedListener onScrollChangedListener) {
        // The field feeds the wrapper's relay callback. A direct PageContainerRecyclerView also
        // gets the listener right away.
        this.scrollChangedListener = onScrollChangedListener;
        if (getContainer() instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView)getContainer()).setOnScrollChangedListener(onScrollChangedListener);
        }
    }

    /**
     * No view call is made here: the callbacks installed in setupViews read this field on each
     * scroll event.
     */
    public void setTitleBar(ScTitleBar titleBar) {
        this.titleBar = titleBar;
    }


}
