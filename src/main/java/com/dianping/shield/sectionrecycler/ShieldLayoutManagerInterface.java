package com.dianping.shield.sectionrecycler;

import com.dianping.agentsdk.sectionrecycler.layoutmanager.OnSmoothScrollListener;

import java.util.ArrayList;

/**
 * A layout of Shield's list: scrolling a row to an offset from the top (smoothly, in a given time,
 * telling listeners), and the first and last rows in sight (includeFrozenSection: only those all
 * in sight).
 */
public interface ShieldLayoutManagerInterface {

    void scrollToPositionOffset(int position, int offset, boolean smooth);

    void scrollToPositionOffsetWithDuration(int position, int offset, boolean smooth, float duration);

    void scrollToPositionOffsetWithListeners(int position, int offset, boolean smooth, ArrayList<OnSmoothScrollListener> listeners);

    void scrollToPositionOffsetWithDurationAndListeners(int position, int offset, boolean smooth, float duration, ArrayList<OnSmoothScrollListener> listeners);

    int getFirstVisiblePosition(boolean includeFrozenSection);

    int getLastVisiblePosition(boolean includeFrozenSection);
}
