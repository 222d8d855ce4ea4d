/*
 * Keeps the map's centre point in the middle of the area left after padding a map view. setPadding
 * stores insets and re-centres at once, and a layout listener added in the constructor re-centres
 * when the view's bounds change; both need setMap first and a passing isPaddingValid. applyPadding
 * adds the stored insets to bounds-type camera updates, and the remaining helpers convert between
 * view pixels and ratios.
 */
package com.sankuai.meituan.mapsdk.maps.business;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateMessage;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMTMap;

public class PaddingHolder {

    private View view;

    private IMTMap map;

    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    private int mode = 0;

    /**
     * Static switch shared by every instance; it only turns off applyPadding, not re-centring.
     */
    public static boolean enabled = true;

    public PaddingHolder(View view, int mode) {
        this.mode = mode;
        this.view = view;
        if (this.view == null) {
            return;
        }
        // View size changed
        this.view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom
            ) {
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    return;
                }

                // Skips a change whose old bounds are all zero, as on a view's first layout, and
                // the next check skips a change to all-zero bounds.
                if (oldLeft == 0 && oldTop == 0 && oldRight == 0 && oldBottom == 0) {
                    return;
                }

                if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                    return;
                }

                applyCenter();
            }
        });
    }

    private void applyCenter() {
        if (!isPaddingValid()) {
            return;
        }
        Point centerPoint = getCenterPoint();
        map.setCenterPoint((float) centerPoint.x, (float) centerPoint.y);
    }

    public void setMap(IMTMap map) {
        this.map = map;
    }

    /**
     * The values are stored even when the map is unset or the padding does not fit, and they take
     * effect at the next layout change or setPadding call.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;

        applyCenter();
    }

    /**
     * Only the two bounds types gain padding: for example, a message left of 10 plus a stored left
     * of 20 gives 30. Disabled padding, invalid padding, a null message, null bounds, other types
     * or a thrown exception all return the message wrapped unchanged.
     */
    public CameraUpdate applyPadding(CameraUpdateMessage message) {
        if (!enabled) {
            return new CameraUpdate(message);
        }

        if (!isPaddingValid()) {
            return new CameraUpdate(message);
        }

        if (message == null) {
            return new CameraUpdate(message);
        }

        // 目前仅 NEW_LATLNG_BOUNDS 和 NEW_LATLNG_BOUNDS_RECT 类型可以设置padding
        try {
            switch (message.type) {

                case NEW_LATLNG_BOUNDS:
                case NEW_LATLNG_BOUNDS_RECT:
                    // 判断LatLngBounds 是否为空，为空则不应设置padding，直接跳出
                    if (message.bounds == null) {
                        return new CameraUpdate(message);
                    }
                    // Arguments go in left, right, top, bottom order here, unlike the left, top,
                    // right, bottom order of setPadding.
                    return CameraUpdateFactory.newLatLngBoundsRect(
                            message.bounds,
                            message.paddingLeft + paddingLeft,
                            message.paddingRight + paddingRight,
                            message.paddingTop + paddingTop,
                            message.paddingBottom + paddingBottom
                    );
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new CameraUpdate(message);
    }

    public Point getCenterPoint() {
        if (view == null) {
            return null;
        }
        int vWidth = view.getWidth();
        int vHeight = view.getHeight();

        // Midpoint of the unpadded span: width 1000 with left 100 and right 300 gives
        // (1000+100-300)/2 = 400, the middle of 100 to 700. Integer division drops any half pixel.
        int x = (vWidth + paddingLeft - paddingRight) / 2;
        int y = (vHeight + paddingTop - paddingBottom) / 2;

        return new Point(x, y);
    }

    public PointF getCenterRatio() {
        Point centerPoint = getCenterPoint();
        if (centerPoint == null) {
            return null;
        }
        return toRatio(centerPoint.x, centerPoint.y);
    }

    /**
     * Divides by the view size as floats, so a view with zero width or height yields infinity or
     * NaN rather than an exception.
     */
    public PointF toRatio(int x, int y) {
        if (view == null) {
            return null;
        }
        int vWidth = view.getWidth();
        int vHeight = view.getHeight();

        return new PointF(
                ((float)x) / ((float)vWidth),
                ((float)y) / ((float)vHeight)
        );
    }

    public Point mirrorPoint(int x, int y) {
        if (view == null) {
            return null;
        }

        int vWidth = view.getWidth();
        int vHeight = view.getHeight();

        return new Point(vWidth - x, vHeight - y);
    }

    public int getViewWidth() {
        return view == null ? 0 : view.getWidth();
    }

    public int getViewHeight() {
        return view == null ? 0 : view.getHeight();
    }

    /**
     * Padding that exactly fills a dimension is still valid. Only a sum larger than the view's
     * width or height, or a missing view or map, fails.
     */
    private boolean isPaddingValid() {
        if (view == null || map == null) {
            return false;
        }
        int vWidth = view.getWidth();
        int vHeight = view.getHeight();

        if (paddingLeft + paddingRight > vWidth) {
            return false;
        }

        if (paddingTop + paddingBottom > vHeight) {
            return false;
        }

        return true;
    }

}
