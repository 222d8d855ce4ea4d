/*
 * Describes a map marker for screen-space collision checks: a geographic coordinate plus a list of
 * candidate placements (Position), of which positionIndex selects the one in use.
 * computeScreenRect projects the coordinate to a screen pixel and offsets it by the current
 * Position's anchor-relative bounds, so latLng, positions and positionIndex must be set before the
 * rectangle is asked for. Priority, visibility, z-index, show direction, route point index and
 * name are stored values that this class only holds for its users.
 */
package com.meituan.sankuai.navisdk_ui.map.collision;

import android.graphics.Point;
import android.graphics.Rect;

import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.Projection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaviMarkerDescriptor implements INaviMarkerDescriptor {
    /**
     * SHOW_* values name the side on which the marker is shown; the annotation below has no
     * members and SOURCE retention, so setShowDirection accepts any int.
     */
    public static final int SHOW_NONE = 0;
    public static final int SHOW_TOP = 1;
    public static final int SHOW_BOTTOM = 2;
    public static final int SHOW_LEFT = 3;
    public static final int SHOW_RIGHT = 4;

    //marker展示方向，如SHOW_TOP表示marker在上方展示
    @Retention(RetentionPolicy.SOURCE)
    public @interface NavMarkerShowDirection {

    }

    //以marker为中心的四个方向：1对应上方，2对应右方，3对应下方，4对应左方
    public static final int DIRECTION_UP = 1;
    /**
     * DIRECTION_* numbers the sides clockwise from up and does not match SHOW_*: right is 2 here
     * but SHOW_RIGHT is 4, so the two sets must not be mixed.
     */
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_DOWN = 3;
    public static final int DIRECTION_LEFT = 4;

    @NavMarkerShowDirection
    private int showDirection;

    private LatLng latLng; //坐标

    private List<Position> positions;//支持多个位置显示

    private float priority;//优先级

    private boolean visible;  //可见性

    private int zIndex;  //层次

    /**
     * Starts at 0 and setPositionIndex does not check it against the list size; getCurrentPosition
     * and computeScreenRect treat a null lookup result as no position.
     */
    private int positionIndex = 0; //当前使用的position下标

    private String name;  //附加标识

    public Position getCurrentPosition() {
        return ListUtils.getListElement(positions, positionIndex);
    }

    public int getPositionIndex() {
        return positionIndex;
    }

    /**
     * Returns the marker's on-screen rectangle in pixels, or null when the projection, coordinate,
     * current position, its bounds or the projected point is missing. Position bounds are relative
     * to the anchor point, so each edge is added to the projected center: a center of (100, 200)
     * with bounds (-20, -40, 20, 0) gives Rect(80, 160, 120, 200).
     */
    public Rect computeScreenRect(Projection projection) {
        if (projection == null || latLng == null) {
            return null;
        }
        Position showObj = ListUtils.getListElement(positions, positionIndex);
        if (showObj == null) {
            return null;
        }
        Rect bound = showObj.computeBounds();
        if (bound == null) {
            return null;
        }
        Point markerCenter = projection.toScreenLocation(latLng);
        if (markerCenter == null) {
            return null;
        }
        int leftBound = markerCenter.x + bound.left;
        int topBound = markerCenter.y + bound.top;
        int rightBound = markerCenter.x + bound.right;
        int bottomBound = markerCenter.y + bound.bottom;

        return new Rect(leftBound, topBound, rightBound, bottomBound);
    }

    public String getName() {
        return name;
    }

    @Override
    public float getPriority() {
        return priority;
    }

    @Override
    public LatLng getPosition() {
        return latLng;
    }

    @Override
    public List<Position> getBubblePositions() {
        return positions;
    }

    public int getShowDirection() {
        return showDirection;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setPositionIndex(int positionIndex) {
        this.positionIndex = positionIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPositions(List<Position> positions) {
        this.positions = positions;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    public void setShowDirection(@NavMarkerShowDirection int showDirection) {
        this.showDirection = showDirection;
    }

    /**
     * Index of the route point this marker belongs to; -1 until set.
     */
    private int coordIndex = -1; //所在路线点下标

    public int getCoordIndex() {
        return coordIndex;
    }

    public void setCoordIndex(int coordIndex) {
        this.coordIndex = coordIndex;
    }

    /**
     * Icon of the position in use, or null when there is none.
     */
    public BitmapDescriptor getIcon() {
        Position position = getCurrentPosition();
        return position == null ? null : position.getIcon();
    }

    /**
     * One candidate placement: icon, display size in pixels, anchor fractions, inward margins and
     * layer order, plus a free-form extras map keyed by string.
     */
    public static class Position {
        private BitmapDescriptor icon;      //图标

        private int width;   //图片展示宽度

        private int height;  //图片展示高度

        /**
         * -1 until setOrder is called.
         */
        private int order = -1;  //图层顺序

        private float anchorX;    //anchor x方向的比例

        private float anchorY;    //anchor y方向的比例

        private int leftMargin;   //左外边距

        private int topMargin;    //上外边距

        private int rightMargin;   //右外边距

        private int bottomMargin;  //下外边距

        private MarkerOptions.MarkerName markerName;  //marker名称

        /**
         * Created empty for each instance, so getExtra never meets a null map; a missing key
         * yields null.
         */
        private Map<String, Object> extras = new HashMap<>();

        public Object getExtra(String key) {
            return extras.get(key);
        }

        public void putExtra(String key, Object value) {
            extras.put(key, value);
        }

        /**
         * Computes the icon's box relative to its anchor point, then shrinks it by the margins:
         * left and top margins push those edges inward, right and bottom margins pull theirs back.
         * A 40x40 icon with anchor (0.5, 1.0) and no margins gives (-20, -40, 20, 0); a leftMargin
         * of 4 makes left -16. The float products are cast to int, which truncates toward zero.
         */
        public Rect computeBounds() {
            int leftBound = -(int) (getSize()[0] * getAnchor()[0]) + getLeftMargin();
            int topBound = -(int) (getSize()[1] * getAnchor()[1]) + getTopMargin();
            int rightBound = (int) (getSize()[0] * (1.0f - getAnchor()[0])) - getRightMargin();
            int bottomBound = (int) (getSize()[1] * (1.0f - getAnchor()[1])) - getBottomMargin();

            return new Rect(leftBound, topBound, rightBound, bottomBound);
        }

        public void setAnchor(float anchorX, float anchorY) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }

        public void setMargins(int left, int top, int right, int bottom) {
            this.leftMargin = left;
            this.topMargin = top;
            this.rightMargin = right;
            this.bottomMargin = bottom;
        }

        public void setSize(final int width, final int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Returns a new array on each call, so writing into it does not change the stored anchor;
         * getSize behaves the same way.
         */
        public float[] getAnchor() {
            return new float[]{anchorX, anchorY};
        }

        public int getBottomMargin() {
            return bottomMargin;
        }

        public int getLeftMargin() {
            return leftMargin;
        }

        public int getRightMargin() {
            return rightMargin;
        }

        public int getTopMargin() {
            return topMargin;
        }

        public int getOrder() {
            return order;
        }

        public BitmapDescriptor getIcon() {
            return icon;
        }

        public int[] getSize() {
            return new int[]{width, height};
        }

        public MarkerOptions.MarkerName getMarkerName() {
            return markerName;
        }

        public void setOrder(final int order) {
            this.order = order;
        }

        public void setIcon(final BitmapDescriptor icon) {
            this.icon = icon;
        }

        public void setMarkerName(MarkerOptions.MarkerName markerName) {
            this.markerName = markerName;
        }
    }
}
