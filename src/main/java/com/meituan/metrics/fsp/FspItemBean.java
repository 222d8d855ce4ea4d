package com.meituan.metrics.fsp;

import android.graphics.Rect;
import android.view.View;

import com.meituan.metrics.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Represents one sample: the meaningful views found at a sample time, held through weak references
 * so the sample does not keep them alive. It also holds parallel lists of rectangles and ids that
 * are filled later. fillViewRects must run after addViews, so that viewRects lines up index by
 * index with views.
 */
public class FspItemBean {
    private long sampleTime; // 采样时间
    private List<WeakReference<View>> views = new ArrayList<>();
    private List<Rect> viewRects = new ArrayList<>(); // views 对应的区域
    private List<Rect> exposedRects = new ArrayList<>();
    private List<Integer> viewIds = new ArrayList<>();
    /**
     * Defaults to 0 until setSampleType is called.
     */
    private int sampleType = 0;

    /**
     * The set's iteration order decides the order of views, and therefore of their rectangles.
     */
    public void addViews(Set<View> views) {
        for (View view : views) {
            this.views.add(new WeakReference<>(view));
        }
    }

    /**
     * Compares against each referent, so a cleared reference never matches. A null argument throws
     * a NullPointerException.
     */
    public boolean containsView(View view) {
        for (int i = 0; i < views.size(); i++) {
            if (view.equals(views.get(i).get())) {
                return true;
            }
        }
        return false;
    }

    public long getSampleTime() {
        return sampleTime;
    }

    public void setSampleTime(long sampleTime) {
        this.sampleTime = sampleTime;
    }

    public List<WeakReference<View>> getViews() {
        return views;
    }

    public List<Rect> getViewRects() {
        return viewRects;
    }

    public int getSampleType() {
        return sampleType;
    }

    public void setSampleType(int sampleType) {
        this.sampleType = sampleType;
    }

    /**
     * Appends one rectangle per stored reference, including references whose view has been
     * collected, where get returns null. Repeated calls append again.
     */
    public void fillViewRects() {
        for (WeakReference<View> weakReference : views) {
            viewRects.add(ViewUtils.getViewRect(weakReference.get()));
        }
    }

    public List<Integer> getViewIds() {
        return viewIds;
    }

    public List<Rect> getExposedRects() {
        return exposedRects;
    }

    public void setViewIds(List<Integer> viewIds) {
        this.viewIds = viewIds;
    }

    @Override
    public String toString() {
        return "FspItemBean{" +
                "sampleTime=" + sampleTime +
                ", viewSet=" + views.size() +
                '}';
    }
}
