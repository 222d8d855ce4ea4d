/*
 * A screen rectangle to avoid, tagged with a type and a priority. The dodge helper gives
 * TYPE_SCREEN_EDGE, TYPE_ROUTE_OVERLAP and TYPE_EXCLUSIVE special handling and tests every other
 * type by bounds overlap.
 */
package com.meituan.sankuai.navisdk_ui.map.collision;

import android.graphics.Rect;

import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class DodgeRect {
    public static final int TYPE_BUBBLE = 1;
    public static final int TYPE_MARKER = 2;
    public static final int TYPE_LABEL = 3;
    public static final int TYPE_EXCLUSIVE = 4;
    public static final int TYPE_ICON = 5;
    public static final int TYPE_ROUTE_OVERLAP = 6;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_SCREEN_EDGE = 8;
    public static final int TYPE_CARD = 9;
    public static final int TYPE_ARROW = 10;
    public static final int TYPE_BADGE = 11;
    public static final int TYPE_TIP = 12;
    public static final int TYPE_PIN = 13;

    /**
     * Stays 0 until set. A negative value makes the dodge code skip this rect, and a larger value
     * means a higher penalty and an earlier place after sorting.
     */
    private float priority;
    private Rect bounds;
    private int type;

    public float getPriority() {
        return priority;
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getType() {
        return type;
    }

    /**
     * Collects the bounds of the non-null entries in list order. A non-null entry whose bounds are
     * null still adds a null element.
     */
    public static ArrayList<Rect> extractRects(List<DodgeRect> rectList) {
        final ArrayList<Rect> rects = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(rectList); i++) {
            DodgeRect rect = ListUtils.getListElement(rectList, i);
            if (rect != null) {
                rects.add(rect.getBounds());
            }
        }
        return rects;
    }

    public DodgeRect setPriority(float prio) {
        this.priority = prio;

        return this;
    }

    public DodgeRect setBounds(Rect rect) {
        this.bounds = rect;

        return this;
    }

    public DodgeRect setType(int type) {
        this.type = type;

        return this;
    }
}
