/*
 * Builds the bitmaps, anchors, margins and map options for a congestion bubble that can sit in one
 * of four corners around its point. Direction codes 1 to 4 select upper-left, upper-right,
 * lower-left and lower-right drawables, with the left and right layouts shared by the upper and
 * lower variants. buildMarkerDescriptor calls buildPositions, which calls buildPosition once per
 * direction; each renders the view to a bitmap via buildJamBubbleMarker and derives anchor and
 * margins from the same code. All methods are static and no fields are kept.
 */
package com.meituan.sankuai.navisdk_ui.map.jam;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk_ui.map.collision.NaviMarkerDescriptor;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIConvertUtils;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 拥堵气泡相关，属于纯静态类，不需要状态保持
 */
public class JamBubbleMarkerHelper {

    /**
     * 构建拥堵气泡Marker
     */
    public static BitmapDescriptor buildJamBubbleMarker(Context context, int distance, int time, int direction) {
        View markerView = null;
        Drawable bubbleDrawable = null;
        // Codes 1 and 3 use the left layout and 2 and 4 the right one, while the background
        // drawable picks the corner; any other code leaves both null.
        switch (direction) {
            case 1:
                markerView = LayoutInflater.from(context).inflate(ResourceProxy.LayoutId.mtnv_layout_jam_marker_left, null);
                bubbleDrawable = MNStyleManager.getDrawableByName("mtnv_jam_marker_bg_upper_left");
                break;
            case 2:
                markerView = LayoutInflater.from(context).inflate(ResourceProxy.LayoutId.mtnv_layout_jam_marker_right, null);
                bubbleDrawable = MNStyleManager.getDrawableByName("mtnv_jam_marker_bg_upper_right");
                break;
            case 3:
                markerView = LayoutInflater.from(context).inflate(ResourceProxy.LayoutId.mtnv_layout_jam_marker_left, null);
                bubbleDrawable = MNStyleManager.getDrawableByName("mtnv_jam_marker_bg_lower_left");
                break;
            case 4:
                markerView = LayoutInflater.from(context).inflate(ResourceProxy.LayoutId.mtnv_layout_jam_marker_right, null);
                bubbleDrawable = MNStyleManager.getDrawableByName("mtnv_jam_marker_bg_lower_right");
                break;
            default:
                break;
        }

        // A missing layout or drawable, including one from an unknown direction, is logged and
        // yields null, which buildPosition passes on.
        if (markerView == null || bubbleDrawable == null) {
            Statistic.newEntity().monitor(JamBubbleMarkerHelper.class, "buildJamBubbleMarker", "markerView || bubbleDrawable is null");
            return null;
        }

        // The view is filled before fromView renders it, so the bitmap already holds the
        // background, the distance formatted with unit mode 1 and the duration formatted from
        // time.
        markerView.findViewById(ResourceProxy.ViewId.mtnv_ll_bubble_bg).setBackground(bubbleDrawable);
        ((TextView) markerView.findViewById(ResourceProxy.ViewId.mtnv_tv_save_time_jam)).setText(UIConvertUtils.formatDistanceWithUnit(1, distance));
        ((TextView) markerView.findViewById(ResourceProxy.ViewId.mtnv_tv_save_distance)).setText(UIConvertUtils.formatDuration(time));
        return BitmapDescriptorFactory.fromView(markerView);
    }

    /**
     * 构建拥堵气泡MarkerDescription
     */
    public static NaviMarkerDescriptor buildMarkerDescriptor(Context context, int distance, int time) {
        NaviMarkerDescriptor naviMarkerDescriptor = new NaviMarkerDescriptor();
        // Every jam bubble descriptor gets the fixed priority 2.
        naviMarkerDescriptor.setPriority(2);
        naviMarkerDescriptor.setPositions(buildPositions(context, distance, time));
        return naviMarkerDescriptor;
    }

    /**
     * 构建拥堵气泡MarkerDescription可用Position
     */
    public static NaviMarkerDescriptor.Position buildPosition(Context context, int distance, int time, int markerDirection) {
        NaviMarkerDescriptor.Position position = new NaviMarkerDescriptor.Position();
        // The icon must exist before anchor and size can be derived from its dimensions, so a
        // failed render returns null early.
        BitmapDescriptor bubbleIcon = buildJamBubbleMarker(context, distance, time, markerDirection);
        if (bubbleIcon == null) {
            return null;
        }
        float[] anchor = getAnchor(bubbleIcon, markerDirection);
        position.setIcon(bubbleIcon);
        position.setAnchor(anchor[0], anchor[1]);
        // Size is the rendered bitmap's pixel size, the same values getAnchor divides by.
        position.setSize(bubbleIcon.getWidth(), bubbleIcon.getHeight());
        int[] contentMargin = getContentMargin(markerDirection);
        // getContentMargin always returns four entries, so this check passes even for unknown
        // codes, whose margins are all zero.
        if(contentMargin != null && contentMargin.length == 4){
            position.setMargins(contentMargin[0],contentMargin[1],contentMargin[2],contentMargin[3]);
        }
        return position;
    }


    /**
     * 构建拥堵气泡MarkerDescription的Positions
     */
    public static List<NaviMarkerDescriptor.Position> buildPositions(Context context, int distance, int time) {
        List<NaviMarkerDescriptor.Position> naviMarkerDescriptorList = new ArrayList<>();
        // Directions are built in order 1 to 4, so list index i holds direction i + 1.
        NaviMarkerDescriptor.Position upperLeftPosition = buildPosition(context, distance, time, 1);
        NaviMarkerDescriptor.Position upperRightPosition = buildPosition(context, distance, time, 2);
        NaviMarkerDescriptor.Position lowerLeftPosition = buildPosition(context, distance, time, 3);
        NaviMarkerDescriptor.Position lowerRightPosition = buildPosition(context, distance, time, 4);
        // Null positions from failed renders are added as they are, keeping the list at four
        // entries in fixed order.
        naviMarkerDescriptorList.add(upperLeftPosition);
        naviMarkerDescriptorList.add(upperRightPosition);
        naviMarkerDescriptorList.add(lowerLeftPosition);
        naviMarkerDescriptorList.add(lowerRightPosition);
        return naviMarkerDescriptorList;
    }

    /**
     * 构建真正放入地图的Marker
     */
    public static MarkerOptions buildMarkerOptions(BitmapDescriptor icon, LatLng latLng, float[] anchor, boolean visible) {
        // Returns null rather than building a marker with a partial anchor.
        if (anchor == null || anchor.length < 2) {
            return null;
        }
        MarkerOptions options = new MarkerOptions();
        // 10000 * 250f evaluates to 2,500,000; the marker is also upright and not clickable.
        options.icon(icon)
                .position(latLng)
                .flat(false)
                .zIndex(10000 * 250f)
                .clickable(false)
                .visible(visible)
                .anchor(anchor[0], anchor[1]);
        return options;
    }

    /**
     * 获取anchor点坐标（以bubble为参照的比例值形式）
     *
     * @param bubbleIcon     bubble图像描述
     * @param markerPosition 放置位置
     * @return anchor点坐标（以bubble为参照的比例值形式）
     */
    public static float[] getAnchor(BitmapDescriptor bubbleIcon, int markerPosition) {
        // The anchor is expressed as a fraction of the bitmap width and height. Design sizes are
        // in 3x units, so each is divided by 3 and multiplied by density to get pixels.
        float[] anchor = new float[2];
        // 尖角高度
        float angleHeight = markerPosition == 1 ||
                markerPosition == 2 ? 20 : 10;
        // 尖角宽度的一半
        float halfAngleWidth = 15;
        switch (markerPosition) {
            // Upper-left: the anchor sits near the bottom-right corner, inset by half the tip
            // width and the tip height. Example: width 300, height 150, density 3 give x = (300 -
            // 15) / 300 = 0.95 and y = (150 - 20) / 150 ≈ 0.867.
            case 1:
                anchor[0] = (bubbleIcon.getWidth() - halfAngleWidth / 3 * PhoneUtils.getDensity()) / bubbleIcon.getWidth();
                anchor[1] = (bubbleIcon.getHeight() - angleHeight / 3 * PhoneUtils.getDensity()) / bubbleIcon.getHeight();

                break;
            // Upper-right: x is measured from the left edge, y still from the bottom.
            case 2:
                anchor[0] = halfAngleWidth / 3 * PhoneUtils.getDensity() / bubbleIcon.getWidth();
                anchor[1] = (bubbleIcon.getHeight() - angleHeight / 3 * PhoneUtils.getDensity()) / bubbleIcon.getHeight();

                break;
            // Lower-left: x is measured from the right edge, y from the top.
            case 3:
                anchor[0] = (bubbleIcon.getWidth() - halfAngleWidth / 3 * PhoneUtils.getDensity()) / bubbleIcon.getWidth();
                anchor[1] = angleHeight / 3 * PhoneUtils.getDensity() / bubbleIcon.getHeight();

                break;
            // Lower-right: with the sizes above, x = 15 / 300 = 0.05 and y = 10 / 150 ≈ 0.067.
            case 4:
                anchor[0] = halfAngleWidth / 3 * PhoneUtils.getDensity() / bubbleIcon.getWidth();
                anchor[1] = angleHeight / 3 * PhoneUtils.getDensity() / bubbleIcon.getHeight();

                break;
            // Unknown codes are logged and the bubble is centred on its point.
            default:
                Statistic.newEntity().monitor(JamBubbleMarkerHelper.class, "getAnchor", "direction type not matching");

                anchor[0] = 0.5f;
                anchor[1] = 0.5f;
                break;
        }
        return anchor;
    }


    /**
     * 获取气泡内容的边距
     *
     * @param direction 放置位置
     * @return 四个边距值，位置不匹配时全为 0
     */
    @SuppressWarnings("WeakerAccess")
    public static int[] getContentMargin(int direction) {
        // Entries start at zero, so an unknown direction returns four zeros after logging.
        int[] rect = new int[4];
        // 设计稿为 3 倍图，使用 3 进行标准化
        float densityPhone = PhoneUtils.getDensity();
        float targetLength = 3;
        switch (direction) {
            case 1:
                // Each margin is a 3x design value scaled by density and truncated toward zero. At
                // density 2.75: 15 gives 13, 10 gives 9, 13 gives 11, 18 gives 16.
                rect[0] = (int) (15 / targetLength * densityPhone);
                rect[1] = (int) (10 / targetLength * densityPhone);
                rect[2] = (int) (13 / targetLength * densityPhone);
                rect[3] = (int) (18 / targetLength * densityPhone);
                break;
            case 2:
                // Right-opening bubbles swap the first and third values of the left ones; upper
                // and lower variants share the same numbers.
                rect[0] = (int) (13 / targetLength * densityPhone);
                rect[1] = (int) (10 / targetLength * densityPhone);
                rect[2] = (int) (15 / targetLength * densityPhone);
                rect[3] = (int) (18 / targetLength * densityPhone);
                break;
            case 3:
                rect[0] = (int) (15 / targetLength * densityPhone);
                rect[1] = (int) (10 / targetLength * densityPhone);
                rect[2] = (int) (13 / targetLength * densityPhone);
                rect[3] = (int) (18 / targetLength * densityPhone);
                break;
            case 4:
                rect[0] = (int) (13 / targetLength * densityPhone);
                rect[1] = (int) (10 / targetLength * densityPhone);
                rect[2] = (int) (15 / targetLength * densityPhone);
                rect[3] = (int) (18 / targetLength * densityPhone);
                break;
            default:
                Statistic.newEntity().monitor(JamBubbleMarkerHelper.class, "getContentMargin", "direction type not matching");
                break;
        }
        return rect;
    }
}
