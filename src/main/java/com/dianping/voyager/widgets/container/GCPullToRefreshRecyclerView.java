/*
 * Wraps a RecyclerView in the pull-to-refresh behaviour of GCPullToRefreshBase, and decides from
 * the list's scroll position when a pull at the top or bottom may start. Each constructor fetches
 * the current theme package and installs its header loading view. The list is either supplied by
 * the caller or built in createRefreshableView as a PageContainerRecyclerView, which also reads
 * the needMultiStickyTop attribute. Scroll and first-item listeners reach the inner list only when
 * it is a PageContainerRecyclerView, and reset clears the listener and the sticky flag so the
 * instance can be reused.
 */
package com.dianping.voyager.widgets.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.agentsdk.pagecontainer.FirstItemScrollListener;
import com.dianping.shield.component.R;
import com.dianping.shield.component.utils.PageContainerThemeManager;
import com.dianping.shield.component.utils.PageContainerThemePackage;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;

public class GCPullToRefreshRecyclerView extends GCPullToRefreshBase<RecyclerView> {

    private RecyclerView recyclerView;
    private PageContainerThemePackage themePackage;

    /**
     * Shared by this container's own onScrollChanged and the wrapper installed on the inner list,
     * so one listener hears both sources.
     */
    private OnScrollChangedListener scrollChangedListener;

    /**
     * Set from the needMultiStickyTop attribute in createRefreshableView and set back to false by
     * reset.
     */
    protected boolean multiStickyTop = false;

    public GCPullToRefreshRecyclerView(Context context) {
        super(context);
        themePackage = PageContainerThemeManager.Companion.getInstance().getThemePackage();
        setHeaderLoadingView(themePackage.getHeaderLoadingViewCreator().createView(context, null));
    }

    public GCPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        themePackage = PageContainerThemeManager.Companion.getInstance().getThemePackage();
        setHeaderLoadingView(themePackage.getHeaderLoadingViewCreator().createView(context, null));
    }

    public GCPullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
        themePackage = PageContainerThemeManager.Companion.getInstance().getThemePackage();
        setHeaderLoadingView(themePackage.getHeaderLoadingViewCreator().createView(context, null));
    }

    public GCPullToRefreshRecyclerView(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        // Assigned before init so that createRefreshableView, if init calls it, finds the list
        // non-null and returns this one instead of building a PageContainerRecyclerView.
        this.recyclerView = recyclerView;
        init(context, null);
        themePackage = PageContainerThemeManager.Companion.getInstance().getThemePackage();
        setHeaderLoadingView(themePackage.getHeaderLoadingViewCreator().createView(context, null));
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GCPullToRefreshRecyclerView);
        if (array != null) {
            // The flag changes only when the attribute is present in the given attribute set;
            // otherwise it keeps its current value.
            if (array.hasValue(R.styleable.GCPullToRefreshRecyclerView_needMultiStickyTop)) {
                multiStickyTop = array.getBoolean(R.styleable.GCPullToRefreshRecyclerView_needMultiStickyTop, false);
            }
        }
        // A caller-supplied list is reused as is; only when none exists is the
        // PageContainerRecyclerView built, which the listener setters and reset depend on for
        // their extra behaviour.
        if (recyclerView == null) {
            recyclerView = new PageContainerRecyclerView(context, attrs);
        }
        return recyclerView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        int headCount = refreshableView.getChildCount();
        // No laid-out children means an empty or not yet laid-out list, which counts as being at
        // the top.
        if (headCount <= 0) {
            return true;
        }
        // With a linear layout manager the list is ready only when item 0 is fully visible, so a
        // partly scrolled first row blocks the pull.
        if (this.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) refreshableView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition() == 0;
        } else {
            // With other layout managers the first child must be adapter item 0 and its top must
            // not be above the list's top; for example item 0 with top -5 is not ready, while top
            // 0 is.
            boolean first = refreshableView.getChildPosition(refreshableView.getChildAt(0)) == 0;
            if (first) {
                return !(refreshableView.getChildAt(0).getTop() < 0);
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // This container's own scroll changes go to the same listener that also receives the inner
        // list's scrolls.
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Ready when the last child is the adapter's last item and its bottom does not pass the
        // list's bottom. For example, with 20 items the last child must be at position 19 or more.
        // An empty list or one with no adapter counts as at the bottom, as pull start does.
        if (refreshableView.getChildCount() <= 0 || refreshableView.getAdapter() == null) {
            return true;
        }
        boolean last = refreshableView.getChildPosition(refreshableView.getChildAt(refreshableView.getChildCount() - 1))
                >= refreshableView.getAdapter().getItemCount() - 1;
        if (last) {
            int bottom = refreshableView.getChildAt(refreshableView.getChildCount() - 1).getBottom();
            return !(bottom > refreshableView.getBottom());
        } else {
            return false;
        }
    }

    public void setFirstItemScrollListener(final FirstItemScrollListener firstItemScrollListener) {
        // Has no effect when the list is not a PageContainerRecyclerView. The wrapper checks for
        // null, so passing null installs a wrapper that forwards nothing.
        if (refreshableView instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) refreshableView).setFirstItemScrollListener(new FirstItemScrollListener() {
                @Override
                public void onFirstItemScroll(int firstItem, int offset, boolean userScroll) {
                    if (firstItemScrollListener != null) {
                        firstItemScrollListener.onFirstItemScroll(firstItem, offset, userScroll);
                    }
                }
            });
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        // The wrapper reads the field at call time, so a later call, or reset clearing it, takes
        // effect without registering again.
        this.scrollChangedListener = onScrollChangedListener;
        if (refreshableView instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) refreshableView).setOnScrollChangedListener(new PageContainerRecyclerView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                    if (scrollChangedListener != null) {
                        scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
                    }
                }
            });
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Keeps the inner list's visibility in step with the container's.
        getRefreshableView().setVisibility(visibility);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
    }

    @Override
    public void reset() {
        super.reset();
        // Only the PageContainerRecyclerView variant has its own state reset; a plain
        // caller-supplied RecyclerView is left untouched.
        if (recyclerView instanceof PageContainerRecyclerView) {
            ((PageContainerRecyclerView) recyclerView).reset();
        }
        multiStickyTop = false;
        scrollChangedListener = null;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
