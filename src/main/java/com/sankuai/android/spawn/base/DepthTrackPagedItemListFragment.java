/*
 * Tracks how deep a user has seen into a paged list by tagging each newly loaded item with the
 * page request's trace id and its position among the new items. onPageLoaded records these tags in
 * traceParams. reportTrace later walks the adapter up to maxVisiblePosition and sends, for each
 * trace id, the largest position seen. Reports go out when the fragment is hidden, stopped or
 * retried. The tracking flag stops a hidden fragment from reporting again until it is visible.
 */
package com.sankuai.android.spawn.base;

import android.widget.ListAdapter;

import com.sankuai.android.spawn.task.PageLoader;
import com.sankuai.android.spawn.utils.PlatformMgeUtil;
import com.sankuai.model.Request;
import com.sankuai.model.pager.PageIterator;
import com.sankuai.model.pager.PageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 基于PagedItemListFragment实现的，用于追踪内容深度的Fragment，
 * 能够对数据打上trace id并回传
 *
 * @param <D> 分页的数据类型
 * @param <I> 分页数据的事件对象类型
 */
public abstract class DepthTrackPagedItemListFragment<D, I> extends PagedItemListFragment<D, I> {

    public static final String POI_TYPE = "poi";
    public static final String DEAL_TYPE = "deal";
    /**
     * Keyed by item, so this relies on equals and hashCode of I, and the first tag stored for an
     * item is kept.
     */
    private HashMap<I, TraceParam> traceParams = new HashMap<I, TraceParam>();
    private boolean tracking = true;
    /**
     * Holds the previous result's items, used to find which items are new in the next result.
     */
    private ArrayList<I> lastItems = new ArrayList<I>();

    @Override
    protected PageIterator createPageIterator(boolean fetchFromServer) {
        return createTraceIterator(fetchFromServer);
    }

    @Override
    protected void onPageLoaded(PageLoader<D> loader, D result, Exception modelException) {
        PageIterator<D> pageIterator = loader.getPageIterator();
        // Only a DepthTracePageInterator carries a trace id; other iterators skip tagging.
        if (pageIterator instanceof DepthTracePageInterator) {
            DepthTracePageInterator<D> iter = (DepthTracePageInterator<D>) pageIterator;
            String traceId = iter.getTraceId();
            List<I> items = null;
            if (result != null) {
                items = parseItems(result);
            }
            if (items != null) {
                // keep only the items that were not in the previous result
                ArrayList<I> diffList = new ArrayList<I>(items);
                // Example: previous items [A, B] and a new result [A, B, C, D] leave [C, D]. C
                // gets position 0 and D gets position 1, both with this page's trace id.
                diffList.removeAll(lastItems);
                for (int i = 0; i < diffList.size(); i++) {
                    I item = diffList.get(i);
                    if (!traceParams.containsKey(item)) {
                        TraceParam param = new TraceParam();
                        param.type = traceId;
                        param.position = i;
                        traceParams.put(item, param);
                    }
                }
                // Replaced after tagging so the next page is compared with this result.
                lastItems.clear();
                lastItems.addAll(items);
            }
        }
        super.onPageLoaded(loader, result, modelException);
    }

    @Override
    protected void onRetry() {
        // Reports before clearing, because the cleared tags are what reportTrace reads.
        if (tracking) {
            reportTrace();
        }
        traceParams.clear();
        lastItems.clear();
        super.onRetry();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // fragment invisible
            if (tracking) {
                reportTrace();
            }
            // Cleared so later hides and stops do not send the same depth again until the fragment
            // becomes visible.
            tracking = false;
        } else {
            // when visible, have to be tracking
            tracking = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // fragment invisible
            if (tracking) {
                reportTrace();
            }
            tracking = false;
        } else {
            // when visible, have to be tracking
            tracking = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // tracking stays set here, so a hide after this stop reports again.
        if (tracking) {
            reportTrace();
        }
    }

    protected void reportTrace() {
        ListAdapter adapter = getListAdapter();
        if (adapter != null) {
            // Example: 30 adapter items with maxVisiblePosition 12 check only positions 0 to 11.
            int count = Math.min(adapter.getCount(), maxVisiblePosition);
            HashMap<String, Integer> depth = new HashMap<String, Integer>();
            // Untagged items are skipped. For each trace id the largest position wins, so
            // positions 0, 3 and 1 under one id give depth 3. A null trace id is kept as its own
            // key.
            for (int i = 0; i < count; i++) {
                I item = (I) adapter.getItem(i);
                TraceParam param = traceParams.get(item);
                if (param == null) {
                    continue;
                }
                String type = param.type;
                Integer oldDepth = depth.get(type);
                if (oldDepth == null) {
                    depth.put(type, param.position);
                } else if (oldDepth < param.position) {
                    depth.put(type, param.position);
                }
            }
            reportDepth(depth);
        }
    }

    /**
     * Returns null for items never tagged in onPageLoaded.
     */
    public String getTraceType(I item) {
        TraceParam param = traceParams.get(item);
        if (param != null) {
            return param.type;
        }
        return null;
    }

    public void reportDepth(HashMap<String, Integer> depth) {
        PlatformMgeUtil.sendViewDepths(getPageName(), getModuleName(), getExtraParams(), depth);
    }

    public void reportClick(I item, String index, String label) {
        String type = getTraceType(item);
        PlatformMgeUtil.sendItemTrace(getPageName(), getEventName(), type, getExtraParams(), index, label);
    }

    protected abstract DepthTracePageInterator<D> createTraceIterator(boolean fetchFromServer);

    protected HashMap<String, String> getExtraParams() {
        return null;
    }

    protected String getModuleName() {
        return null;
    }

    protected String getEventName() {
        return null;
    }

    static class TraceParam {
        String type;
        int position;
    }

    public static class DepthTracePageInterator<T> extends PageIterator<T> {

        public DepthTracePageInterator(PageRequest<T> pageRequest, Request.Origin fromNet, int startSinceCpt, int stop) {
            super(pageRequest, fromNet, startSinceCpt, stop);
        }

        public DepthTracePageInterator(PageRequest<T> pageRequest, Request.Origin fromNet, int startSinceCpt) {
            super(pageRequest, fromNet, startSinceCpt);
        }

        /**
         * Returns null unless the page request implements TraceIdAwearRequest.
         */
        public String getTraceId() {
            PageRequest<T> pageRequest = getPageRequest();
            if (pageRequest != null && pageRequest instanceof TraceIdAwearRequest) {
                return ((TraceIdAwearRequest) pageRequest).getTraceId();
            }
            return null;
        }
    }
}
