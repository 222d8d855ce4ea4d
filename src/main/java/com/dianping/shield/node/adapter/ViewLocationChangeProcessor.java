package com.dianping.shield.node.adapter;

import android.graphics.Rect;
import android.util.SparseArray;

import com.dianping.shield.entity.HotZoneYRange;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;
import com.dianping.shield.node.adapter.status.ViewLocationRectInterface;

/**
 * Follows where the shown items of a list (each holding a T) stand against a y range: each update
 * places every shown position's view against the range, and a change since the last notified
 * places is handed to processLocationChange.
 */
public abstract class ViewLocationChangeProcessor<T> {

    /** The places of the shown positions at the last update, by position. */
    protected static class LocationMap {
        public final SparseArray<HotZoneLocation> locations = new SparseArray<>();
    }

    protected final ViewLocationRectInterface viewLocationRectInterface;
    protected final LocationMap map = new LocationMap();
    private SparseArray<HotZoneLocation> notifiedLocations = new SparseArray<>();

    protected ViewLocationChangeProcessor(ViewLocationRectInterface viewLocationRectInterface) {
        this.viewLocationRectInterface = viewLocationRectInterface;
    }

    public abstract HotZoneYRange getYRange();

    public abstract void processLocationChange(ScrollDirection scrollDirection);

    /**
     * Places the shown positions again; with needNotify, a change since the last notified places
     * is processed (without it, the places are kept for a later update that notifies).
     */
    public void updateStatus(boolean needNotify) {
        map.locations.clear();
        HotZoneYRange yRange = getYRange();
        int first = viewLocationRectInterface.getFirstVisiblePosition();
        int last = viewLocationRectInterface.getLastVisiblePosition();
        if (yRange != null && first >= 0) {
            for (int position = first; position <= last; position++) {
                Rect rect = viewLocationRectInterface.getViewRect(position);
                if (rect != null) {
                    map.locations.put(position, locate(rect.top, rect.bottom, yRange));
                }
            }
        }
        if (needNotify && !sameLocations(map.locations, notifiedLocations)) {
            notifiedLocations = map.locations.clone();
            processLocationChange(ScrollDirection.STATIC);
        }
    }

    private static HotZoneLocation locate(int top, int bottom, HotZoneYRange yRange) {
        int topPlace = place(top, yRange);
        int bottomPlace = place(bottom, yRange);
        if (topPlace < 0) {
            return bottomPlace < 0 ? HotZoneLocation.US_US : bottomPlace == 0 ? HotZoneLocation.US_BT : HotZoneLocation.US_BE;
        }
        if (topPlace == 0) {
            return bottomPlace == 0 ? HotZoneLocation.BT_BT : HotZoneLocation.BT_BE;
        }
        return HotZoneLocation.BE_BE;
    }

    /** -1 above the range, 0 within it, 1 below it. */
    private static int place(int y, HotZoneYRange yRange) {
        if (y < yRange.startY) {
            return -1;
        }
        return y > yRange.endY ? 1 : 0;
    }

    private static boolean sameLocations(SparseArray<HotZoneLocation> a, SparseArray<HotZoneLocation> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.keyAt(i) != b.keyAt(i) || a.valueAt(i) != b.valueAt(i)) {
                return false;
            }
        }
        return true;
    }
}
