/*
 * Declares calls only, with no behavior of its own. A Shield page hands views or list positions to
 * its container's list and gets back bounds, sizes, rows, indexes or the scroll state, and it
 * drives scrolling and the list's listeners through the same object.
 */
package com.dianping.shield.bridge.feature;

import android.graphics.Rect;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.dianping.agentsdk.framework.AnchorViewLayoutParamInfo;
import com.dianping.agentsdk.framework.BackgroundViewInfo;
import com.dianping.agentsdk.sectionrecycler.layoutmanager.OnSmoothScrollListener;
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener;

import java.util.ArrayList;

/**
 * What a Shield page asks of its container's list: rows' places and sizes, the rows at list
 * positions, the rows in sight, scrolling a row to an offset, and the list's offset, anchor and
 * background hooks.
 */
public interface PageContainerRecyclerViewInterface {

    int getViewLeft(View view);

    int getViewTop(View view);

    int getViewRight(View view);

    int getViewBottom(View view);

    int getViewWidth(View view);

    int getViewHeight(View view);

    Rect getViewRect(View view);

    View findDirectChild(View view);

    /**
     * getViewAt and getViewByPosition take the same list position and retrieveInnerView flag, and
     * their signatures alone do not set them apart.
     */
    View getViewAt(int position, boolean retrieveInnerView);

    View getViewByPosition(int position, boolean retrieveInnerView);

    int getViewPosition(View view);

    Pair<Integer, Integer> getSectionPosition(int position);

    /**
     * completelyVisible picks the first or last row wholly in sight instead of one at least partly
     * in sight, and both index calls take the flag.
     */
    int getFirstVisibleIndex(boolean completelyVisible);

    int getLastVisibleIndex(boolean completelyVisible);

    int getScrollState();

    void setFocusChildScrollWhenBack(boolean focusChildScrollWhenBack);

    /**
     * The four scroll calls share position, offset and smooth; the later ones add a float
     * duration, a list of OnSmoothScrollListener, or both.
     */
    void scrollToPositionWithOffset(int position, int offset, boolean smooth);

    void smoothScrollWithOffsetAndSpeed(int position, int offset, boolean smooth, float duration);

    void smoothScrollWithOffsetList(int position, int offset, boolean smooth, ArrayList<OnSmoothScrollListener> listeners);

    void scrollWithSmoothOffset(int position, int offset, boolean smooth, float duration, ArrayList<OnSmoothScrollListener> listeners);

    /**
     * Offset listeners are added and removed one at a time, so a listener leaves only when its own
     * instance is passed to removeContentOffsetListener.
     */
    void addContentOffsetListener(ContentOffsetListener listener);

    void removeContentOffsetListener(ContentOffsetListener listener);

    void addLayoutParamCalFinishListener(AnchorViewLayoutParamInfo.LayoutParamCalFinishListener listener);

    void setAnchorViewLayoutParamInfo(AnchorViewLayoutParamInfo anchorViewLayoutParamInfo);

    void setBackgroundViewInfos(SparseArray<BackgroundViewInfo> backgroundViewInfos);
}
