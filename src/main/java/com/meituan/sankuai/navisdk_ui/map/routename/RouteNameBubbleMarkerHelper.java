/*
 * Builds the route-name bubble for the map in two mirrored variants: direction 1 places the bubble
 * up and to the left of the target point, and direction 2 places it up and to the right. For each
 * variant, createBubbleIcon inflates a layout, sets the background drawable and the name text, and
 * renders the view to a bitmap. computeAnchor and computeContentMargin then derive the anchor and
 * the text margins from that bitmap's size and the screen density. buildNaviMarkerDescriptor
 * collects both variants as positions, and buildMarkerOptions turns an icon and an anchor into
 * options for a non-flat, non-clickable marker.
 */
package com.meituan.sankuai.navisdk_ui.map.routename;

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
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class RouteNameBubbleMarkerHelper {

    /**
     * The descriptor gets the positions from buildPositions, so the left variant comes first and
     * the right variant second.
     */
    public static NaviMarkerDescriptor buildNaviMarkerDescriptor(Context context, String routeName) {
        NaviMarkerDescriptor descriptor = new NaviMarkerDescriptor();
        descriptor.setShowDirection(4);
        descriptor.setPositions(buildPositions(context, routeName));
        return descriptor;
    }

    /**
     * Returns null when no icon can be built, for example for a direction other than 1 or 2.
     * Otherwise the position carries the icon, an anchor expressed as fractions of the icon size,
     * the icon's pixel size, and pixel margins around the text area.
     */
    private static NaviMarkerDescriptor.Position buildPosition(Context context, String routeName, int direction) {
        NaviMarkerDescriptor.Position position = new NaviMarkerDescriptor.Position();
        BitmapDescriptor bubble = createBubbleIcon(context, routeName, direction);
        if (bubble == null) {
            return null;
        }
        float[] anchorPixel = computeAnchor(bubble, direction);
        position.setIcon(bubble);
        position.setAnchor(anchorPixel[0], anchorPixel[1]);
        // 设置评估的气泡宽高
        position.setSize(bubble.getWidth(), bubble.getHeight());
        //计算支持文字展示的区域，防遮挡更精准
        int[] padding = computeContentMargin(direction);
        if(padding != null && padding.length==4) {
            position.setMargins(padding[0], padding[1], padding[2], padding[3]);
        }
        return position;
    }

    public static List<NaviMarkerDescriptor.Position> buildPositions(Context context, String routeName) {
        List<NaviMarkerDescriptor.Position> positions = new ArrayList<>();
        // Each call renders both bubble views from the same text. The order here fixes which list
        // index holds which side.
        NaviMarkerDescriptor.Position left = buildPosition(context, routeName, 1);
        NaviMarkerDescriptor.Position right = buildPosition(context, routeName, 2);
        positions.add(left);
        positions.add(right);
        return positions;
    }

    public static MarkerOptions buildMarkerOptions(BitmapDescriptor bitmapDescriptor,
                                                   LatLng recommendNamePoint,
                                                   float[] normalAnchor,
                                                   boolean isMarkerVisible,
                                                   int direction) {
        // Returns null when the anchor has fewer than two values, so callers must check the result
        // before adding a marker.
        if (normalAnchor == null || normalAnchor.length < 2) {
            return null;
        }
        // The z-index 999 - direction + 2460000 gives 2460998 for direction 1 and 2460997 for
        // direction 2, so a left bubble draws above a right bubble where the two overlap.
        return new MarkerOptions()
                .icon(bitmapDescriptor)
                .position(recommendNamePoint)
                .flat(false)
                .zIndex(999 - direction + 2460000)
                .clickable(false)
                .visible(isMarkerVisible)
                .anchor(normalAnchor[0], normalAnchor[1]);
    }

    public static BitmapDescriptor createBubbleIcon(Context context, String name, int direction) {
        // Any direction other than 1 or 2 leaves both the view and the drawable null. That case is
        // reported through Statistic and yields null.
        View markerView = null;
        Drawable bubbleDrawable = null;
        switch (direction) {
            case 1:
                markerView = LayoutInflater.from(context).inflate(
                        ResourceProxy.LayoutId.mtnv_layout_route_name_bubble_marker_left, null);
                bubbleDrawable = MNStyleManager.getDrawableByName("mtnv_route_name_marker_bg_upper_left");
                break;
            case 2:
                markerView = LayoutInflater.from(context).inflate(
                        ResourceProxy.LayoutId.mtnv_layout_route_name_bubble_marker_right, null);
                bubbleDrawable = MNStyleManager.getDrawableByName("mtnv_route_name_marker_bg_upper_right");
                break;
        }
        if (markerView == null || bubbleDrawable == null) {
            Statistic.newEntity().monitor(RouteNameBubbleMarkerHelper.class, "buildRouteNameBubbleMarker", "markerView || bubbleDrawable is null");
            return null;
        }
        // The view is inflated without a parent and rendered only at fromView, so its background
        // and text must be set before that call.
        View llBubbleBg = markerView.findViewById(ResourceProxy.ViewId.mtnv_ll_route_name_bubble_bg);
        llBubbleBg.setBackground(bubbleDrawable);

        TextView tvName = markerView.findViewById(ResourceProxy.ViewId.mtnv_tv_route_name);
        tvName.setText(name);
        return BitmapDescriptorFactory.fromView(markerView);
    }

    /**
     * 计算 marker 的锚点
     */
    public static float[] computeAnchor(BitmapDescriptor bubble, int direction) {
        // Anchors are fractions of the bubble size, and the offsets are multiples of a third of
        // the density. For width 300, height 120 and density 3, direction 1 gives x = (300 - 15) /
        // 300 = 0.95 and y = (120 - 20) / 120 ≈ 0.83, while direction 2 gives x = 15 / 300 = 0.05
        // with the same y.
        float[] response = new float[2];
        //气泡的三角区边长
        float triangleSide = 10;
        // Both matched directions use 20. The value 10 remains only for directions that reach the
        // default branch, which does not read it.
        if (direction == 1 || direction == 2) {
            triangleSide = 20;
        }
        switch (direction) {
            //气泡在目标点左上，需要向右偏移
            case 1:
                response[0] = (bubble.getWidth() - 15 / 3f * PhoneUtils.getDensity()) / bubble.getWidth();
                response[1] = (bubble.getHeight() - triangleSide / 3f * PhoneUtils.getDensity()) / bubble.getHeight();
                break;
            //气泡在目标点右上，需要向左偏移
            case 2:
                response[0] = 15 / 3f * PhoneUtils.getDensity() / bubble.getWidth();
                response[1] = (bubble.getHeight() - triangleSide / 3f * PhoneUtils.getDensity()) / bubble.getHeight();
                break;

            // Unknown directions are reported, and the anchor falls back to the bubble centre.
            default:
                Statistic.newEntity().monitor(RouteNameBubbleMarkerHelper.class, "getAnchor", "direction type not matching");
                response[0] = 0.5f;
                response[1] = 0.5f;
                break;
        }
        return response;
    }

    public static int[] computeContentMargin(int dir) {
        // Values are pixels in thirds of the density. At density 3, direction 2 gives 13, 10, 15,
        // 18, and direction 1 swaps the first and third values to mirror the bubble. For any other
        // direction the four entries stay 0, so callers always receive an array of length four.
        int[] res = new int[4];

        float pixelScale = PhoneUtils.getDensity();
        switch (dir) {
            case 2:
                res[0] = (int) (13 / 3f * pixelScale);
                res[1] = (int) (10 / 3f * pixelScale);
                res[2] = (int) (15 / 3f * pixelScale);
                res[3] = (int) (18 / 3f * pixelScale);
                break;
            case 1:
                res[0] = (int) (15 / 3f * pixelScale);
                res[1] = (int) (10 / 3f * pixelScale);
                res[2] = (int) (13 / 3f * pixelScale);
                res[3] = (int) (18 / 3f * pixelScale);
                break;

            default:
                Statistic.newEntity().monitor(RouteNameBubbleMarkerHelper.class, "getContentMargin", "direction type not matching");
                break;
        }
        return res;
    }

}
