/*
 * A React Native list that shows item views rendered by JS inside a RecyclerView wrapped in a
 * pull-to-refresh layout. JS first sends a view type for each row through setDataViewTypeList,
 * then adds item views as children through addItemView, which puts them in a pool. The adapter
 * creates empty placeholder rows sized from a cached height for each type, and fills each one with
 * an unused pooled view of the same type. Each new placeholder is counted, and the counts are sent
 * to JS as a batched reinforceViewList event. Scroll, end-reached, pull-refresh and
 * index-selection events go through the UIManager event dispatcher.
 */
package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRNListView extends MRNListPullToRefreshRecyclerView {
    /**
     * Maximum number of recycled views kept for each view type, applied in setDataViewTypeList.
     */
    public static final int VIEW_POOL_SIZE = 30;
    /**
     * Debounce delay shared by both posted runnables: a new call within 100 ms cancels the pending
     * one, so only the last call in a burst runs.
     */
    public static final int REFRESH_DELAY_MS = 100;
    /**
     * Row height used for a view type that has no registered item view; it is converted to pixels
     * when the field is initialised.
     */
    public static final int DEFAULT_ITEM_HEIGHT_DP = 80;

    // events
    public static final String EVENT_ON_PULL_REFRESH = "onPullRefresh";
    public static final String EVENT_ON_END_REACHED = "onEndReached";
    public static final String EVENT_ON_SCROLL = "onScroll";
    public static final String EVENT_ON_SELECT_INDEX = "onSelectIndex";
    public static final String EVENT_REINFORCE_VIEW_LIST = "reinforceViewList";

    /**
     * The same object as refreshableView, kept with its concrete type.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private final MRNListAdapter adapter;
    /**
     * Pool of item views from JS that are not yet attached to a placeholder; pollItemView takes
     * views out of it.
     */
    private List<MRNListItemView> itemViews;

    private EventDispatcher eventDispatcher;

    /**
     * The last measure specs and layout bounds, replayed by the runnable that requestLayout posts.
     */
    private int measureWidthSpec;
    private int measureHeightSpec;
    private int layoutLeft;
    private int layoutTop;
    private int layoutRight;
    private int layoutBottom;

    /**
     * One representative view per type, used only to read row heights; a later view of the same
     * type replaces the earlier one.
     */
    private Map<Integer, View> viewTypeToItemView = new HashMap<>();
    private int defaultItemHeight = (int) PixelUtil.toPixelFromDIP(DEFAULT_ITEM_HEIGHT_DP);

    // Number of placeholders created per view type, reported to JS in batches
    private Map<Integer, Integer> reinforceViewCounts = new HashMap<>();
    private Runnable reinforceViewListRunnable = new Runnable() {
        @Override
        public void run() {
            // The map is copied because it is cleared right after dispatch, and the event reads
            // its map later, when it is emitted.
            HashMap<Integer, Integer> counts = new HashMap<>(reinforceViewCounts);
            eventDispatcher.dispatchEvent(new ReinforceViewListEvent(getId(), counts));
            reinforceViewCounts.clear();
        }
    };


    /**
     * Posted with a delay by addItemView so that a burst of added children causes a single rebind.
     */
    private Runnable notifyDataSetChangedRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };


    public MRNListView(Context context) {
        super(context);

        recyclerView = (RecyclerView) getRefreshableView();

        layoutManager = new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Asks the layout manager to lay out up to one extra list height of rows beyond
                // the viewport, so those placeholders are bound and filled before they scroll into
                // view.
                return MRNListView.this.getMeasuredHeight();
            }
        };

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setItemPrefetchEnabled(true);
        layoutManager.setInitialPrefetchItemCount(10);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemViewCacheSize(10);

        adapter = new MRNListAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // End-reached fires only when the last visible position changes. Staying at the last
            // row while scrolling therefore does not repeat it.
            private int lastReportedPosition = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (lastReportedPosition != lastVisiblePosition) {
                    lastReportedPosition = lastVisiblePosition;
                    lastVisiblePosition++;
                    // With 20 rows and last visible position 19, 19 + 1 == 20, so the end event is
                    // sent.
                    if (lastVisiblePosition == layoutManager.getItemCount()) {
                        eventDispatcher.dispatchEvent(new OnEndReachedEvent(getId()));
                    }
                }

                // Sent on every onScrolled callback, carrying the estimated absolute offset.
                eventDispatcher.dispatchEvent(new OnScrollEvent(getId(), getScrollOffset()));
            }
        });

        itemViews = new ArrayList<>();

        // Assumes the context is a ReactContext; the view manager passes a ThemedReactContext.
        ReactContext reactContext = (ReactContext) getContext();
        UIManagerModule uiManagerModule = reactContext.getNativeModule(UIManagerModule.class);
        eventDispatcher = uiManagerModule.getEventDispatcher();
        setOnRefreshListener(new OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(MRNListPullToRefreshBaseLayout<RecyclerView> refreshBaseLayout) {
                eventDispatcher.dispatchEvent(new OnPullRefreshEvent(getId()));
            }
        });
    }

    /**
     * Estimates the absolute offset as the hidden part of the first visible row plus the heights
     * of the rows above it, each height looked up by view type. Example: first visible position 2,
     * types with heights 100 and 80 px, and first row top at -30 give 30 + 100 + 80 = 210. Rows of
     * one type are assumed to share the same height.
     */
    private int getScrollOffset() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition);
        int firstVisibleViewTop = firstVisibleView != null ? -firstVisibleView.getTop() : 0;
        int offset = firstVisibleViewTop;
        for (int i = 0; i < firstVisiblePosition; i++) {
            offset += getItemHeight(adapter.viewTypes.get(i));
        }
        return offset;
    }

    @Override
    protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        refreshableView = new RecyclerView(context, attrs) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                try {
                    // When the RecyclerView takes over a gesture, React is told so that the JS
                    // touch handling for it stops. An IllegalArgumentException during interception
                    // is logged and treated as not intercepting.
                    if (super.onInterceptTouchEvent(ev)) {
                        NativeGestureUtil.notifyNativeGestureStarted(this, ev);
                        return true;
                    }
                    return false;
                } catch (IllegalArgumentException e) {
                    Log.w("ReactNative", "Error intercepting touch event.", e);
                    return false;
                }
            }
        };
        return refreshableView;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createRecyclerView(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Saved so that requestLayout can replay this measure pass later.
        measureWidthSpec = widthMeasureSpec;
        measureHeightSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutLeft = l;
        layoutTop = t;
        layoutRight = r;
        layoutBottom = b;
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();

        // Re-apply the last measure specs and layout bounds on the next frame
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            // Measure and layout are run directly with the saved values, so the RecyclerView lays
            // out its rows even without a pass from the parent. This is skipped before the first
            // non-zero measure, when there are no values worth replaying.
            post(new Runnable() {
                @Override
                public void run() {
                    forceLayout();
                    measure(measureWidthSpec, measureHeightSpec);
                    layout(layoutLeft, layoutTop, layoutRight, layoutBottom);
                }
            });
        }
    }

    /**
     * Sets the child's selection callback to send onSelectIndex, adds the child to the pool,
     * records it as its type's height source, and schedules a debounced rebind so that empty
     * placeholders can pick it up.
     */
    public void addItemView(MRNListItemView itemView) {
        itemView.setOnSelectIndex(new MRNListItemView.OnSelectIndex() {
            @Override
            public void onIndexSelected(MRNListItemView listItemView, int index) {
                eventDispatcher.dispatchEvent(new OnSelectIndexEvent(getId(), index));
            }
        });
        itemViews.add(itemView);
        viewTypeToItemView.put(itemView.getViewType(), itemView);

        removeCallbacks(notifyDataSetChangedRunnable);
        postDelayed(notifyDataSetChangedRunnable, REFRESH_DELAY_MS);
    }

    public void scrollToIndexWithOffset(int index, int offset) {
        // The offset is in pixels; the view manager converts it from dp.
        layoutManager.scrollToPositionWithOffset(index, offset);
    }

    /**
     * Empties the pool and sets the row count to zero. Cached heights in viewTypeToItemView are
     * kept.
     */
    public void clearItemViews() {
        if (itemViews != null) {
            itemViews.clear();
        }
        adapter.setViewTypes(null);
    }

    public void setDataViewTypeList(List<Integer> viewTypes) {
        adapter.setViewTypes(viewTypes);
        for (int i = 0, N = viewTypes.size(); i < N; ++i) {
            // Caps the recycled pool for each type in the list; a repeated type only sets the same
            // cap again.
            refreshableView.getRecycledViewPool().setMaxRecycledViews(viewTypes.get(i), VIEW_POOL_SIZE);
        }
    }

    public void reloadData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the first pooled view of the given type in insertion order and removes it, so no two
     * placeholders share a view. Returns null when none is left, which leaves the placeholder
     * empty.
     */
    private MRNListItemView pollItemView(int viewType) {
        MRNListItemView itemView = null;
        for (int i = 0; i < itemViews.size(); i++) {
            MRNListItemView candidate = itemViews.get(i);
            if (candidate.getViewType() == viewType) {
                itemView = candidate;
                break;
            }
        }
        if (itemView != null) {
            itemViews.remove(itemView);
        }
        return itemView;
    }

    /**
     * Uses the measured height of the type's representative view, which is 0 if that view has not
     * been measured yet.
     */
    private int getItemHeight(int viewType) {
        View itemView = viewTypeToItemView.get(viewType);
        if (itemView != null) {
            return itemView.getMeasuredHeight();
        } else {
            return defaultItemHeight;
        }
    }

    /**
     * Adds one to this type's placeholder count and restarts the debounced flush to JS.
     */
    private void recordReinforceView(int viewType) {
        int count = 0;
        if (reinforceViewCounts.containsKey(viewType)) {
            count = reinforceViewCounts.get(viewType);
        }
        reinforceViewCounts.put(viewType, ++count);

        removeCallbacks(reinforceViewListRunnable);
        postDelayed(reinforceViewListRunnable, REFRESH_DELAY_MS);
    }

    private static class ReinforceViewListEvent extends Event<OnSelectIndexEvent> {
        private Map<Integer, Integer> viewCounts;

        private ReinforceViewListEvent(int viewId, Map<Integer, Integer> viewCounts) {
            super(viewId);
            this.viewCounts = viewCounts;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap eventData = Arguments.createMap();

            // Keys become strings because WritableMap keys are strings, for example type 3 becomes
            // "3".
            for (Integer key : viewCounts.keySet()) {
                Integer value = viewCounts.get(key);
                eventData.putInt(String.valueOf(key), value);
            }
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
        }

        @Override
        public String getEventName() {
            return EVENT_REINFORCE_VIEW_LIST;
        }
    }

    private static class OnSelectIndexEvent extends Event<OnSelectIndexEvent> {
        private int index;

        private OnSelectIndexEvent(int viewId, int index) {
            super(viewId);
            this.index = index;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap eventData = Arguments.createMap();
            eventData.putInt("index", index);
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
        }

        @Override
        public String getEventName() {
            return EVENT_ON_SELECT_INDEX;
        }
    }

    private static class OnScrollEvent extends Event<OnScrollEvent> {
        private int offset;

        private OnScrollEvent(int viewId, int offset) {
            super(viewId);
            this.offset = offset;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap eventData = Arguments.createMap();
            // The "delta" field carries the absolute offset converted to dp, not a change between
            // events.
            eventData.putDouble("delta", PixelUtil.toDIPFromPixel(offset));
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
        }

        @Override
        public String getEventName() {
            return EVENT_ON_SCROLL;
        }
    }

    private static class OnEndReachedEvent extends Event<OnEndReachedEvent> {
        private OnEndReachedEvent(int viewId) {
            super(viewId);
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap eventData = Arguments.createMap();
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
        }

        @Override
        public String getEventName() {
            return EVENT_ON_END_REACHED;
        }
    }

    private static class OnPullRefreshEvent extends Event<OnPullRefreshEvent> {
        private OnPullRefreshEvent(int viewId) {
            super(viewId);
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap eventData = Arguments.createMap();
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
        }

        @Override
        public String getEventName() {
            return EVENT_ON_PULL_REFRESH;
        }
    }

    /**
     * Wraps a placeholder that may or may not yet hold an item view.
     */
    private static class ListItemPlaceholderViewHolder extends RecyclerView.ViewHolder {
        public ListItemPlaceholderViewHolder(MRNListItemPlaceholderView itemView) {
            super(itemView);
        }

        public MRNListItemView getListItemView() {
            return ((MRNListItemPlaceholderView) itemView).getItemView();
        }

        public void setListItemView(MRNListItemView itemView) {
            ((MRNListItemPlaceholderView) this.itemView).setItemView(itemView);
        }
    }

    private class MRNListAdapter extends RecyclerView.Adapter {
        private List<Integer> viewTypes;

        public MRNListAdapter() {
            // A full data change requests a layout of the RecyclerView so that the new rows are
            // laid out.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    recyclerView.requestLayout();
                }
            });
        }

        public void setViewTypes(List<Integer> viewTypes) {
            this.viewTypes = viewTypes;
            notifyDataSetChanged();
        }

        /**
         * The placeholder's height is fixed when it is created from getItemHeight. A recycled
         * holder keeps that height for later rows.
         */
        public ListItemPlaceholderViewHolder createPlaceholderViewHolder(ViewGroup parent, int viewType) {
            MRNListItemPlaceholderView v = new MRNListItemPlaceholderView(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight(viewType));
            v.setLayoutParams(lp);
            recordReinforceView(viewType);
            return new ListItemPlaceholderViewHolder(v);
        }

        public void bindPlaceholder(ListItemPlaceholderViewHolder placeholderViewHolder, int position) {
            // A recycled holder keeps its item view, and recycling is done by view type, so that
            // view only needs its new position. Otherwise a view is taken from the pool. If the
            // pool has no view of this type, the row stays empty until a later rebind, such as the
            // one addItemView schedules.
            MRNListItemView itemView = placeholderViewHolder.getListItemView();
            if (itemView != null) {
                itemView.updateItemPosition(position, true);
            } else {
                int viewType = getItemViewType(position);
                itemView = pollItemView(viewType);
                if (itemView != null) {
                    itemView.updateItemPosition(position, true);
                    placeholderViewHolder.setListItemView(itemView);
                }
            }
        }

        @Override
        public int getItemCount() {
            // No view-type list means zero rows.
            return viewTypes != null ? viewTypes.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Called only for positions below getItemCount, so viewTypes is non-null here.
            return viewTypes.get(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindPlaceholder((ListItemPlaceholderViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createPlaceholderViewHolder(viewGroup, viewType);
        }
    }


}
