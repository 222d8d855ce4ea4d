/*
 * Base for view matchers that mark which GridsChecker grids a view's on-screen rectangle covers.
 * The base matchView always returns false, so subclasses supply the actual test. matchHitRect
 * builds a view's rectangle from its hit rect, shifted by clipRect's origin, and uses a pooled
 * Rect that it returns afterwards. Views that newly claim a grid build up in matchedViews, which
 * nothing in this class clears.
 */
package com.meituan.android.common.weaver.impl.natives.matchers;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.android.common.weaver.impl.natives.GridsChecker;
import com.meituan.android.common.weaver.impl.natives.PagePathHelper;

import java.util.HashSet;

public abstract class AbstractViewMatcher {
    /**
     * Holds only views that claimed a numbered grid. Covering the total grid alone does not add a
     * view.
     */
    private HashSet<View> matchedViews = new HashSet<>();

    // Marks every grid selected by gridMask that the rect covers, then the total grid.
    protected void markMatchedGrids(@NonNull GridsChecker checker, @NonNull Rect clipRect, int gridMask, String viewId, View view) {
        GridsChecker.Grid[] grids = checker.grids;
        for (int i = 0; i < grids.length; i++) {
            // Bit i of gridMask selects grids[i]. For example, mask 0b101 checks only grids 0 and
            // 2. An int shift wraps past 31, so at most 32 grids can be selected separately.
            if ((gridMask & (1 << i)) != 0) {
                GridsChecker.Grid grid = grids[i];
                // The first view to cover a grid keeps it. Later covers are ignored, so each grid
                // adds to matchedGridCount at most once.
                if (!grid.matched && grid.isCoveredBy(clipRect)) {
                    grid.matched = true;
                    grid.viewId = viewId;
                    grid.view = view;
                    checker.matchedGridCount++;
                    matchedViews.add(view);
                }
            }
        }
        // The total grid records its first covering view but does not change matchedGridCount or
        // matchedViews.
        if (!checker.totalGrid.matched) {
            if (checker.totalGrid.isCoveredBy(clipRect)) {
                checker.totalGrid.matched = true;
                checker.totalGrid.viewId = viewId;
                checker.totalGrid.view = view;
            }
        }
    }

    public boolean matchView(View view, PagePathHelper pagePathHelper) {
        return false;
    }

    public boolean matchHitRect(@NonNull GridsChecker gridsChecker, @NonNull View view, @NonNull Rect clipRect, int gridMask) {
        Rect hitRect = GridsChecker.obtainRect();
        view.getHitRect(hitRect);
        // getHitRect gives coordinates relative to the parent, and they are shifted by clipRect's
        // top-left. For example, with clipRect at (100,200), a hit rect of (10,20,60,80) becomes
        // (110,220,160,280).
        hitRect.set(clipRect.left + hitRect.left, clipRect.top + hitRect.top, clipRect.left + hitRect.right, clipRect.top + hitRect.bottom);
        markMatchedGrids(gridsChecker, hitRect, gridMask, null, view); //hitRect需重回池子
        GridsChecker.recycleRect(hitRect);
        // Always returns false, whether or not any grid was marked.
        return false;
    }

    public boolean isExclusive() {
        return false;
    }

    public void reset() {
    }

    public HashSet<View> getMatchedViews() {
        return matchedViews;
    }
}
