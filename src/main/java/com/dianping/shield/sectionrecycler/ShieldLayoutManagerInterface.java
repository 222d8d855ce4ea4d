package com.dianping.shield.sectionrecycler;

import com.dianping.agentsdk.sectionrecycler.layoutmanager.OnSmoothScrollListener;

import java.util.ArrayList;

/**
 * Visible-range queries that a Shield list's layout manager answers, and scrolling a row to an
 * offset from the top (smoothly, in a given time, telling listeners).
 */
public interface ShieldLayoutManagerInterface {

    void scrollToPositionOffset(int position, int offset, boolean smooth);

    void scrollToPositionOffsetWithDuration(int position, int offset, boolean smooth, float duration);

    void scrollToPositionOffsetWithListeners(int position, int offset, boolean smooth, ArrayList<OnSmoothScrollListener> listeners);

    void scrollToPositionOffsetWithDurationAndListeners(int position, int offset, boolean smooth, float duration, ArrayList<OnSmoothScrollListener> listeners);

    /**
     * Adapter position of the first visible item (the first completely visible one when
     * completelyVisible is true), or RecyclerView.NO_POSITION when there is none.
     */
    int getFirstVisiblePosition(boolean completelyVisible);

    /**
     * Adapter position of the last visible item (the last completely visible one when
     * completelyVisible is true), or RecyclerView.NO_POSITION when there is none.
     */
    int getLastVisiblePosition(boolean completelyVisible);
}
