package com.dianping.shield.sectionrecycler;

/**
 * Visible-range queries that a Shield list's layout manager answers.
 */
public interface ShieldLayoutManagerInterface {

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
