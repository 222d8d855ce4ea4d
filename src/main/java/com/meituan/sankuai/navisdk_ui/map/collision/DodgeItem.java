/*
 * Mutable holder for one placement candidate: the anchor location, its index in the caller's point
 * array, the offset rect index and its screen bounds. The setters return this so a pooled instance
 * can be reset and filled in one chain.
 */
package com.meituan.sankuai.navisdk_ui.map.collision;

import android.graphics.Rect;

public class DodgeItem {

    public LocationPoint location;
    public int pointIndex;
    public int rectIndex;
    public Rect bounds;

    /**
     * Clears every field; call it after taking an item from a pool, which otherwise keeps the
     * previous values.
     */
    public DodgeItem reset() {
        this.pointIndex = 0;
        this.rectIndex = 0;
        this.location = null;
        this.bounds = null;

        return this;
    }

    /**
     * Shallow copy: location and bounds become shared references, so a later change to the bounds
     * Rect shows in both items. A null argument leaves this item unchanged.
     */
    public DodgeItem copyFrom(DodgeItem copyItem) {
        if (copyItem == null) {
            return this;
        }
        this.location = copyItem.location;
        this.pointIndex = copyItem.pointIndex;
        this.rectIndex = copyItem.rectIndex;
        this.bounds = copyItem.bounds;
        return this;
    }

    public DodgeItem setIndices(int pointIndex, int rectIndex) {
        this.pointIndex = pointIndex;
        this.rectIndex = rectIndex;
        return this;
    }

    public DodgeItem setBoundsAndIndices(Rect bound, int pointIndex, int rectIndex) {
        this.pointIndex = pointIndex;
        this.rectIndex = rectIndex;
        this.bounds = bound;

        return this;
    }

    public DodgeItem setLocationAndIndex(LocationPoint locationPoint, int pointIndex) {
        this.location = locationPoint;
        this.pointIndex = pointIndex;
        return this;
    }

    public DodgeItem setAll(LocationPoint locationPoint, Rect bound, int pointIndex, int rectIndex) {
        this.location = locationPoint;
        this.pointIndex = pointIndex;
        this.rectIndex = rectIndex;
        this.bounds = bound;

        return this;
    }
}
