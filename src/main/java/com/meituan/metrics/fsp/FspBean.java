/*
 * Holds the sampling state of one page: timestamps, the samples collected so far, scroll baselines
 * for scrollable views, and custom extras. collectItem is called once per sample with a map from
 * each candidate view to its top view. It drops views already checked, keeps meaningful views
 * whose top view has not scrolled, and appends one FspItemBean per call. The first time a
 * scrollable view is seen, its scroll state is stored, and later samples compare against it. The
 * duration setters subtract startTime, so setStartTime must run before setEndTime,
 * setInteractiveTime and setFspDuration.
 */
package com.meituan.metrics.fsp;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.meituan.metrics.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class FspBean {
    private boolean enabled = false;
    private boolean finished;
    private List<FspItemBean> items = new ArrayList<>(); // 采样结果
    private int fspType;
    private long duration; // 结束时间与开始时间之差
    private long startTime;
    private long endTime;
    private long createTime;
    private long resumeTime;
    private long drawTime;
    private long interactiveTime;
    private long interactiveDuration; // 可交互时间与开始时间之差
    private long fspDuration;
    private Rect screenRect;
    private Map<String, Object> extras; // 自定义字段，key 加 "3rd_" 前缀
    private int pendingViewCount = 0;
    private Map<View, FspScrollBean> scrollStates = new WeakHashMap<>(); // 可滚动 view 的初始滚动状态
    /**
     * Uses weak keys, so collected views drop out. A view enters only after it is judged
     * meaningful, so non-meaningful views are checked again on every sample.
     */
    private Set<View> checkedViews = Collections.newSetFromMap(new WeakHashMap<>()); // 已检查过的 view
    private String pageName;
    private boolean completed;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        // Recomputed from the current startTime; for example, start 1000 and end 1800 give a
        // duration of 800.
        this.duration = endTime - startTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getFspType() {
        return fspType;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setFspType(int fspType) {
        this.fspType = fspType;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean getFinished() {
        return finished;
    }

    public List<FspItemBean> getItems() {
        return items;
    }

    public void setItems(List<FspItemBean> items) {
        this.items = items;
    }

    /**
     * Returns true only when this sample added at least one new meaningful view. A sample whose
     * remaining views were all rejected or scrolled still appends an empty item. A sample whose
     * views were all checked before appends nothing and returns false.
     */
    public boolean collectItem(Map<View, View> views, long sampleTime) {
        Set<View> keys = views.keySet();
        //去重
        keys.removeAll(checkedViews);
        if (keys.isEmpty()) {
            return false;
        }
        Set<View> meaningfulViews = new HashSet<>();
        for (View view : keys) {
            if (FspUtils.isMeaningfulView(view)) {
                checkedViews.add(view);
                View topView = views.get(view);
                // Views whose top view has scrolled since its baseline are marked checked but
                // never counted.
                if (!checkScrollChanged(topView)) {
                    meaningfulViews.add(view);
                }
            }
            // A baseline is taken only on first sight, whether or not the view itself is
            // meaningful.
            if (ViewUtils.isScrollable(view) && !scrollStates.containsKey(view)) {
                scrollStates.put(view, ViewUtils.getScrollState(view));
            }
        }
        // Accumulates across samples, so it counts every meaningful view collected for the page.
        pendingViewCount = pendingViewCount + meaningfulViews.size();
        FspItemBean item = new FspItemBean();
        item.addViews(meaningfulViews);
        item.setSampleTime(sampleTime);
        items.add(item);
        return !meaningfulViews.isEmpty();
    }

    /**
     * Once a change is seen, the baseline is flagged as scrolled and later calls return true
     * without reading the view again. A missing baseline or an unreadable current state counts as
     * unchanged.
     */
    private boolean checkScrollChanged(View view) {
        if (view == null || scrollStates.isEmpty()) {
            return false;
        }
        if (!scrollStates.containsKey(view)) {
            return false;
        }
        FspScrollBean prevBean = scrollStates.get(view);
        if (prevBean.scrolled) {
            return true;
        }
        FspScrollBean curBean = ViewUtils.getScrollState(view);
        if (curBean == null) {
            return false;
        }
        boolean changed = !curBean.equals(prevBean);
        if (changed) {
            prevBean.scrolled = true;
            scrollStates.put(view, prevBean);
        }
        return changed;
    }

    public int getPendingViewCount() {
        return pendingViewCount;
    }

    public long getFspDuration() {
        return fspDuration;
    }

    public void setFspDuration(long fspDuration) {
        // Stores the difference from startTime, not the argument; for example, start 1000 and
        // argument 2500 store 1500.
        this.fspDuration = fspDuration - startTime;
    }

    /**
     * Rectangles are read from the views at call time. Each call appends again, so calling twice
     * duplicates the entries in every item.
     */
    public void fillItemRects() {
        for (FspItemBean item : items) {
            item.fillViewRects();
        }
    }

    public Rect getScreenRect() {
        return screenRect;
    }

    public void setScreenRect(Rect screenRect) {
        this.screenRect = screenRect;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public void setDrawTime(long drawTime) {
        this.drawTime = drawTime;
    }

    public long getDrawTime() {
        return drawTime;
    }

    public long getInteractiveTime() {
        return interactiveTime;
    }

    public void setInteractiveTime(long interactiveTime) {
        this.interactiveTime = interactiveTime;
        // For example, start 1000 and interactive 1600 give an interactive duration of 600.
        this.interactiveDuration = interactiveTime - startTime;
    }

    public long getInteractiveDuration() {
        return interactiveDuration;
    }

    public boolean getCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * The map is created lazily, so getExtras returns null until the first call. Null or empty
     * keys are skipped, and a repeated key overwrites the earlier value.
     */
    public void addExtras(Map<String, Object> extras) {
        if (this.extras == null) {
            this.extras = new HashMap<>();
        }
        for (Map.Entry<String, Object> extra : extras.entrySet()) {
            if (!TextUtils.isEmpty(extra.getKey())) {
                this.extras.put("3rd_" + extra.getKey(), extra.getValue());
            }
        }
    }

    public Map<String, Object> getExtras() {
        return extras;
    }
}
