/*
 * Reads view geometry for screen-space measurements: on-screen bounds, rectangle overlap and
 * scroll state. isScrollable decides whether a view counts as scrollable, and getScrollState then
 * packs the result of getScrollOffset into an FspScrollBean.
 */
package com.meituan.metrics.util;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;
import androidx.viewpager.widget.ViewPager;

import com.meituan.metrics.fsp.FspScrollBean;

public class ViewUtils {

    /**
     * Coordinates are in pixels from the screen's top-left corner.
     */
    public static Point getScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    /**
     * The view's on-screen bounds in pixels; an empty rect for a view that is gone (null).
     */
    public static Rect getViewRect(View view) {
        if (view == null) {
            return new Rect();
        }
        Point location = getScreenLocation(view);
        // Example: a 100×50 view at (10, 20) gives Rect(10, 20, 110, 70).
        return new Rect(location.x, location.y, location.x + view.getWidth(), location.y + view.getHeight());
    }

    /**
     * Branch order decides the answer. A ScrollView is read before anything else, and a ViewGroup
     * whose first child is translated takes the translation branch ahead of ListView. ViewPager
     * and HorizontalScrollView fall through to getScrollX/getScrollY unless their first child is
     * translated.
     */
    public static Point getScrollOffset(View view) {
        Point scrollOffset;

        if (view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view;
            scrollOffset = new Point(scrollView.getScrollX(), scrollView.getScrollY());
        } else if (view instanceof ScrollingView) {
            ScrollingView scrollingView = (ScrollingView) view;
            scrollOffset = new Point(scrollingView.computeHorizontalScrollOffset(), scrollingView.computeVerticalScrollOffset());
        } else if (hasTranslation(view)) {
            int offsetX = 0;
            int offsetY = 0;
            if (view instanceof ViewGroup) {
                View contentView = ((ViewGroup) view).getChildAt(0);
                if (contentView != null) {
                    // The cast truncates toward zero, so a translation of -12.7 becomes -12.
                    offsetX = (int) contentView.getTranslationX();
                    offsetY = (int) contentView.getTranslationY();
                }
            }
            scrollOffset = new Point(offsetX, offsetY);
        } else if (view instanceof ListView) {
            ListView listView = (ListView) view;
            int firstVisibleItem = listView.getFirstVisiblePosition();
            // Both coordinates hold the first visible item's position, which is an index rather
            // than pixels.
            scrollOffset = new Point(firstVisibleItem, firstVisibleItem);
        } else {
            scrollOffset = new Point(view.getScrollX(), view.getScrollY());
        }
        return scrollOffset;
    }

    public static PointF getRawPoint(MotionEvent event) {
        return new PointF(event.getRawX(), event.getRawY());
    }

    /**
     * Only the first child is examined, and any non-ViewGroup gives false.
     */
    private static boolean hasTranslation(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            View contentView = viewGroup.getChildAt(0);
            return contentView != null && (contentView.getTranslationX() != 0 || contentView.getTranslationY() != 0);
        }
        return false;
    }

    public static boolean isScrollable(View view) {
        // A view that is not a ViewGroup is never scrollable here, even with a nonzero scroll
        // offset.
        if (!(view instanceof ViewGroup)) {
            return false;
        }

        return view instanceof ScrollingView ||
                view instanceof ListView ||
                view instanceof ScrollView ||
                view instanceof ViewPager ||
                view instanceof HorizontalScrollView ||
                hasTranslation(view);
    }

    /**
     * The part of a that lies inside b, or null where they do not meet.
     */
    public static Rect getIntersectRect(Rect a, Rect b) {
        // Rect.intersect changes its receiver, so a is copied first and stays unchanged.
        Rect rect = new Rect(a);
        return rect.intersect(b) ? rect : null;
    }

    /**
     * A scrollable view's current scroll offset, or null for a view that does not scroll.
     */
    public static FspScrollBean getScrollState(View view) {
        return isScrollable(view) ? new FspScrollBean(getScrollOffset(view)) : null;
    }

    /**
     * Position is relative to the parent's left and top edges, unlike getScreenLocation.
     */
    public static Point getViewPosition(View view) {
        return new Point(view.getLeft(), view.getTop());
    }
}
