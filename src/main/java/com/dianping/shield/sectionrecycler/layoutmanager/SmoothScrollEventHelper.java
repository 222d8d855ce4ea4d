/*
 * Tracks one smooth scroll on a RecyclerView and tells OnSmoothScrollListeners when it starts and
 * ends. startSmoothScroll sends the start. startScrolling and the settling state mark a scroll in
 * progress. requestStop either ends at once or leaves the end to onScrollStateChanged, which
 * removes this scroll listener, clears the flags and sends the end.
 */
package com.dianping.shield.sectionrecycler.layoutmanager;

import androidx.recyclerview.widget.RecyclerView;

import com.dianping.agentsdk.sectionrecycler.layoutmanager.OnSmoothScrollListener;

import java.util.ArrayList;

public class SmoothScrollEventHelper extends RecyclerView.OnScrollListener {

    /**
     * Held by reference from setListeners; null entries are skipped, and a null or empty list gets
     * no notifications.
     */
    protected ArrayList<OnSmoothScrollListener> listeners;

    protected RecyclerView recyclerView;

    /**
     * Set by requestStop; while it is set, the next state change that is not settling ends the
     * scroll.
     */
    protected boolean stopRequested;

    /**
     * Set by startScrolling and cleared only by reset, so a stop requested after startScrolling
     * always waits for onScrollStateChanged.
     */
    protected boolean scrolling;

    protected boolean settling;

    protected void notifyScrollStart() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (OnSmoothScrollListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onScrollStart();
        }
    }

    protected void notifyScrollEnd() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (OnSmoothScrollListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onScrollEnd();
        }
    }

    public void requestStop() {
        stopRequested = true;
        // finish at once unless a scroll is still running; otherwise onScrollStateChanged finishes it
        if (!scrolling && !settling) {
            reset();
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(this);
            }
            notifyScrollEnd();
        }
    }

    public void reset() {
        settling = false;
        scrolling = false;
        stopRequested = false;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Holds only the latest state, so requestStop can tell whether the view is still settling.
        settling = (newState == RecyclerView.SCROLL_STATE_SETTLING);
        // Once a stop was requested, any state other than settling, idle or dragging, counts as
        // the end.
        if (newState != RecyclerView.SCROLL_STATE_SETTLING && stopRequested) {
            recyclerView.removeOnScrollListener(this);
            reset();
            notifyScrollEnd();
        }
    }

    public void startScrolling() {
        scrolling = true;
    }

    public void startSmoothScroll() {
        notifyScrollStart();
    }

    public void setListeners(ArrayList<OnSmoothScrollListener> listeners) {
        this.listeners = listeners;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
