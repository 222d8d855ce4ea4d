/*
 * Turns a NaviPath into parallel arrays of segment start indexes, fill colors and border colors
 * for drawing a route line. buildColorConfig walks the shape points covered by each link and
 * starts a new ColorSegment whenever the road condition, the special-road flag or the custom-color
 * flag differs from the previous segment. It then resolves each segment's colors through
 * getSegmentFillColor and getSegmentBorderColor. In riding mode a special road first tries a
 * custom color: the route color config's inner road color, then a custom option keyed by a
 * business config name. Otherwise, or if that yields -1, the traffic color for the road condition
 * is taken from a RouteColorsConfig. Throughout, -1 means no color.
 */
package com.meituan.sankuai.navisdk_ui.map.route;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.tbt.NaviPathPointMapHelper;
import com.meituan.sankuai.navisdk.tbt.model.NaviLink;
import com.meituan.sankuai.navisdk.tbt.model.NaviLinkProp;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.NaviRoadConditionType;
import com.meituan.sankuai.navisdk.tbt.model.NaviSegment;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.SafeUtil;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.option.RouteColorsConfig;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RouteLineHelper {
    private static final String TAG = "RouteLineHelper";

    /**
     * For a special road in riding mode, getCustomBorderColor wins unless it returns -1. Because
     * -1 also means unset, a custom color whose int value is -1 falls through to the traffic
     * color. A null config or a null road condition gives -1.
     */
    public static int getSegmentBorderColor(com.meituan.sankuai.navisdk_ui.option.RouteColorsConfig routeColorsConfig, @NonNull ColorSegment segment, NaviViewOverlayOptions options) {
        boolean mainRoute = segment.mainRoute;
        NaviRoadConditionType roadConditionType = segment.roadConditionType;
        boolean isSpecialRoad = segment.specialRoad;
        // 骑行特定线路
        if (Navigator.getInstance().getRouteMode() == NaviRouteMode.Riding && isSpecialRoad) {
            int color = getCustomBorderColor(mainRoute, options);
            if (color != -1) {
                return color;
            }
        }

        if (routeColorsConfig == null) {
            return -1;
        }

        if (roadConditionType == null) {
            return -1;
        }

        switch (roadConditionType) {
            case BLUE:
                // 默认
                return routeColorsConfig.getDefaultTrafficColor();
            case GREEN:
                // 畅通
                return routeColorsConfig.getOpenTrafficColor();
            case YELLOW:
                // 缓行
                return routeColorsConfig.getSlowTrafficColor();
            case RED:
                // 轻度拥堵
                return routeColorsConfig.getSlightJamTrafficColor();
            case PURPLE:
                // 严重拥堵
                return routeColorsConfig.getSeriousJamTrafficColor();
            default:
                return -1;
        }
    }

    /**
     * When options are given, the main or multiple route border config's inner road color is
     * returned as soon as that config exists, even if it is -1. Only a missing config falls back
     * to the custom option, and null options give -1.
     */
    private static int getCustomBorderColor(boolean mainRoute, NaviViewOverlayOptions options) {
        // 优先级：NaviViewOverlayOptions#mainRouteBorderColors -> mt_navi_option_overlay_route_color_border_custom_name
        if (options != null) {
            if (mainRoute) {
                RouteColorsConfig mainRouteBorderColors = options.getMainRouteBorderColors();
                if (mainRouteBorderColors != null) {
                    return mainRouteBorderColors.getInnerRoadColor();
                }
            } else {
                RouteColorsConfig multipleRouteBorderColors = options.getMultipleRouteBorderColors();
                if (multipleRouteBorderColors != null) {
                    return multipleRouteBorderColors.getInnerRoadColor();
                }
            }
        }
        return getCustomOptionColor(options, UIAbbr.getBusinessConfig().mt_navi_option_overlay_route_color_border_custom_name);
    }

    /**
     * A null segment counts as a BLUE, non-special, non-main-route segment, so it resolves
     * straight to the default traffic color.
     */
    public static int getSegmentFillColor(
            RouteColorsConfig routeColorsConfig,
            @Nullable ColorSegment segment,
            NaviViewOverlayOptions options) {
        NaviRoadConditionType roadConditionType = NaviRoadConditionType.BLUE;
        boolean isSpecialRoad = false;
        boolean isSpecialCustomColor = false;
        boolean isMainRoad = false;
        if (segment != null) {
            roadConditionType = segment.roadConditionType;
            isSpecialRoad = segment.specialRoad;
            isSpecialCustomColor = segment.customColor;
            isMainRoad = segment.mainRoute;
        }

        // 骑行特定道路
        if (Navigator.getInstance().getRouteMode() == NaviRouteMode.Riding && isSpecialRoad) {
            // A custom-color point returns a fixed debug color only while the named debugger tag
            // is enabled.
            if (isSpecialCustomColor && Navigator.getInstance().getDebugger().isTagEnabled("ride_driver_app_env_segment_debug_color")) {
                // 是否为试验道路
                return 0x72ff00fb;
            }
            int color = getCustomFillColor(isMainRoad, options);
            if (color != -1) {
                return color;
            }
        }

        if (routeColorsConfig == null) {
            return -1;
        }

        if (roadConditionType == null) {
            return -1;
        }

        switch (roadConditionType) {
            case BLUE:
                // 默认
                return routeColorsConfig.getDefaultTrafficColor();
            case GREEN:
                // 畅通
                return routeColorsConfig.getOpenTrafficColor();
            case YELLOW:
                // 缓行
                return routeColorsConfig.getSlowTrafficColor();
            case RED:
                // 轻度拥堵
                return routeColorsConfig.getSlightJamTrafficColor();
            case PURPLE:
                // 严重拥堵
                return routeColorsConfig.getSeriousJamTrafficColor();
            default:
                return -1;
        }
    }


    /**
     * Null path, points or links give null even though the path is marked non-null. The returned
     * arrays always have at least one entry.
     */
    public static ColorConfig buildColorConfig(
            Context context, @NonNull NaviPath naviPath,
            NaviViewOverlayOptions options, boolean mainRoute, boolean isRide) {
        if (naviPath == null) {
            return null;
        }

        List<ColorSegment> colorSegments = new ArrayList<>();
        NaviPoint[] allPoints = naviPath.points;
        if (allPoints == null) {
            return null;
        }
        NaviLink[] links = naviPath.links;
        if (links == null) {
            return null;
        }

        for (int i = 0; i < links.length; i++) {
            NaviLink naviLink = links[i];
            if (naviLink == null) {
                continue;
            }
            // Each link covers the shape points from allPointIndex up to, but not including,
            // allPointIndex + allPointSize. Null points are skipped.
            for (int j = naviLink.allPointIndex; j < (naviLink.allPointIndex + naviLink.allPointSize); j++) {
                NaviPoint point = ListUtils.getArrayElement(allPoints, j);
                if (point == null) {
                    continue;
                }
                // isSpecialRoad also returns true for custom-color points, so a custom-color point
                // is always a special road too.
                boolean isCustomColorPoint = isCustomColorPoint(naviPath, j);
                boolean isSpecialRoad = isSpecialRoad(naviPath, naviLink, isRide, j);
                NaviRoadConditionType roadType = point.getRoadConditionType();
                // A point without a road condition is skipped and neither starts nor splits a
                // segment.
                if (roadType == null) {
                    continue;
                }
                // A segment begins at its first point index and absorbs following points with
                // equal attributes, even across link boundaries. For example, points 0 to 4 GREEN
                // and 5 to 7 RED give segments starting at 0 and 5. mainRoute is not compared
                // because it is the same for the whole call.
                ColorSegment lastSegment = ListUtils.getLastItem(colorSegments);
                boolean sameColorSegment =
                        lastSegment != null &&
                                SafeUtil.safeEquals(lastSegment.specialRoad, isSpecialRoad) &&
                                SafeUtil.safeEquals(lastSegment.customColor, isCustomColorPoint) &&
                                SafeUtil.safeEquals(lastSegment.roadConditionType, roadType);
                if (!sameColorSegment) {
                    colorSegments.add(new ColorSegment(isSpecialRoad, isCustomColorPoint, mainRoute, roadType, j));
                }
            }
        }

        int[] pointIndexes = new int[colorSegments.size()];
        int[] fillColors = new int[colorSegments.size()];
        int[] borderColors = new int[colorSegments.size()];

        // The fill and border configs are resolved once per call. A missing option falls back to
        // the built-in main or multiple route config.
        RouteColorsConfig fillColorsConfig = getFillColorsConfig(options, mainRoute);
        RouteColorsConfig borderColorsConfig = getBorderColorsConfig(options, mainRoute);
        if (colorSegments.size() > 0) {
            for (int i = 0; i < colorSegments.size(); i++) {
                ColorSegment currentSegment = colorSegments.get(i);
                if (currentSegment == null) {
                    continue;
                }
                int segmentFillColor = getSegmentFillColor(fillColorsConfig, currentSegment, options);
                int segmentBorderColor = getSegmentBorderColor(borderColorsConfig, currentSegment, options);
                fillColors[i] = segmentFillColor;
                borderColors[i] = segmentBorderColor;
                pointIndexes[i] = currentSegment.pointIndex;
            }
        } else {
            // With no segments, one default segment at index 0 is produced. The fill uses the
            // null-segment path and the border an explicit BLUE segment, which gives the same
            // colors.
            pointIndexes = new int[1];
            pointIndexes[0] = 0;

            fillColors = new int[1];
            fillColors[0] = getSegmentFillColor(fillColorsConfig, null, options);
            borderColors = new int[1];
            borderColors[0] = getSegmentBorderColor(borderColorsConfig, new ColorSegment(false, false, mainRoute, NaviRoadConditionType.BLUE, 0), options);
        }

        return new ColorConfig(pointIndexes, fillColors, borderColors);
    }

    /**
     * Same order as getCustomBorderColor, but using the main or multiple route fill configs and
     * the fill custom option name.
     */
    private static int getCustomFillColor(boolean mainRoad, NaviViewOverlayOptions options) {
        // 优先级：NaviViewOverlayOptions#mainRouteColors -> mt_navi_option_overlay_route_color_custom_name
        if (options != null) {
            if (mainRoad) {
                RouteColorsConfig mainRouteColors = options.getMainRouteColors();
                if (mainRouteColors != null) {
                    return mainRouteColors.getInnerRoadColor();
                }
            } else {
                RouteColorsConfig multipleRouteColors = options.getMultipleRouteColors();
                if (multipleRouteColors != null) {
                    return multipleRouteColors.getInnerRoadColor();
                }
            }
        }
        return getCustomOptionColor(options, UIAbbr.getBusinessConfig().mt_navi_option_overlay_route_color_custom_name);
    }

    /**
     * Only an Integer stored under the key counts. A missing or non-Integer value becomes -1
     * through unboxOrMinusOne, as do null options.
     */
    private static int getCustomOptionColor(NaviViewOverlayOptions options, String colorKey) {
        if (options == null) {
            return -1;
        }
        Map<String, Object> colorMap = options.getCustomOptions();
        Integer originValue = TypeUtil.castOrNull(colorMap.get(colorKey), Integer.class);
        int unboxValue = TypeUtil.unboxOrMinusOne(originValue);
        return unboxValue;
    }

    /**
     * Prefers the border config from the options for the chosen route kind, otherwise a freshly
     * built default.
     */
    private static com.meituan.sankuai.navisdk_ui.option.RouteColorsConfig getBorderColorsConfig(NaviViewOverlayOptions options, boolean mainRoute) {
        if (options == null) {
            return mainRoute ? com.meituan.sankuai.navisdk_ui.option.RouteColorsConfig.buildMainRouteBorderColorsConfig() : com.meituan.sankuai.navisdk_ui.option.RouteColorsConfig.buildMultipleRouteBorderColorsConfig();
        }
        if (mainRoute) {
            RouteColorsConfig config = options.getMainRouteBorderColors();
            if (config == null) {
                config = com.meituan.sankuai.navisdk_ui.option.RouteColorsConfig.buildMainRouteBorderColorsConfig();
            }
            return config;
        }
        RouteColorsConfig config = options.getMultipleRouteBorderColors();
        if (config == null) {
            config = com.meituan.sankuai.navisdk_ui.option.RouteColorsConfig.buildMultipleRouteBorderColorsConfig();
        }
        return config;
    }

    /**
     * Same fallback as getBorderColorsConfig, but for fill colors.
     */
    private static com.meituan.sankuai.navisdk_ui.option.RouteColorsConfig getFillColorsConfig(NaviViewOverlayOptions options, boolean mainRoute) {
        if (options == null) {
            return mainRoute ? com.meituan.sankuai.navisdk_ui.option.RouteColorsConfig.buildMainRouteColorsConfig() : com.meituan.sankuai.navisdk_ui.option.RouteColorsConfig.buildMultipleRouteColorsConfig();
        }
        if (mainRoute) {
            RouteColorsConfig routeColorsConfig = options.getMainRouteColors();
            if (routeColorsConfig == null) {
                routeColorsConfig = com.meituan.sankuai.navisdk_ui.option.RouteColorsConfig.buildMainRouteColorsConfig();
            }
            return routeColorsConfig;
        }
        RouteColorsConfig routeColorsConfig = options.getMultipleRouteColors();
        if (routeColorsConfig == null) {
            routeColorsConfig = com.meituan.sankuai.navisdk_ui.option.RouteColorsConfig.buildMultipleRouteColorsConfig();
        }
        return routeColorsConfig;
    }

    /**
     * A point is special if it lies in a custom-color segment, or if any of its link's props
     * contains key 2000 in any mode. Key 30 also counts, but only when isRide is true and the
     * regional-road business flag is on. Null props are skipped.
     */
    private static boolean isSpecialRoad(NaviPath path, NaviLink link, boolean isRide, int allPointIndex) {
        boolean isCustomColor = isCustomColorPoint(path, allPointIndex);
        if (isCustomColor) {
            return true;
        }

        if (link != null && link.props != null) {
            int propsSize = link.props.length;
            for (int i = 0; i < propsSize; i++) {
                NaviLinkProp prop = link.props[i];
                if (prop != null && prop.props != null) {
                    int size = prop.props.length;
                    for (int j = 0; j < size; j++) {
                        int key = prop.props[j];
                        if (key == 2000) {
                            return true;
                        }

                        // Outside riding mode only key 2000 can make the road special.
                        if (!isRide) {
                            continue;
                        }
                        if (key == 30 && UIAbbr.getBusinessConfig().mt_navi_ride_driver_normal_regional_road_custom_style) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断当前遍历的点是否属于非常规路段（可能自定义颜色的路段）
     *
     * @param allPointIndex 原始形状点的索引
     * @return true —— 自定义颜色的路段
     */
    private static boolean isCustomColorPoint(NaviPath naviPath, int allPointIndex) {
        // Disabled when the business flag is off or the path has no segments. Only type 1 segments
        // are considered. Their coordinate indexes are mapped to shape point indexes, and the
        // point matches if it lies inside that range with both ends included.
        if (!UIAbbr.getBusinessConfig().mt_navi_segments_custom_color_enable || naviPath.segments == null) {
            return false;
        }
        int segmentsLength = naviPath.segments.length;
        for (int i = 0; i < segmentsLength; i++) {
            NaviSegment naviSegment = naviPath.segments[i];
            if (naviSegment == null) {
                continue;
            }
            if (naviSegment.segmentType != 1) {
                continue;
            }
            // 类型为1的为非常规路段
            int startPointIndex = NaviPathPointMapHelper.getShapePointIndex(naviPath, naviSegment.coordSIndex, "segment-check");
            int endPointIndex = NaviPathPointMapHelper.getShapePointIndex(naviPath, naviSegment.coordEIndex, "segment-check");
            // A segment whose ends cannot be mapped is logged and ignored rather than failing the
            // whole check.
            if (startPointIndex == -1 || endPointIndex == -1) {
                LoganProxy.w("Shadow-MtNavi-" + TAG + " isCustomColor() 映射形状点失败, allPointIndex = [" + allPointIndex + "]", 3);
                continue;
            }

            if (allPointIndex >= startPointIndex && allPointIndex <= endPointIndex) {
                return true;
            }
        }
        return false;
    }


    /**
     * pointIndex is the shape point index where the segment begins. Its colors apply from there up
     * to the next segment's pointIndex.
     */
    public static class ColorSegment {

        private NaviRoadConditionType roadConditionType;
        private boolean specialRoad;
        private boolean customColor;
        public boolean mainRoute;
        private int pointIndex;

        public ColorSegment(boolean specialRoad, boolean customColor, boolean mainRoute, NaviRoadConditionType roadConditionType, int pointIndex) {
            this.specialRoad = specialRoad;
            this.customColor = customColor;
            this.mainRoute = mainRoute;
            this.roadConditionType = roadConditionType;
            this.pointIndex = pointIndex;
        }

        public NaviRoadConditionType getRoadConditionType() {
            return roadConditionType;
        }

        public int getPointIndex() {
            return pointIndex;
        }

        public boolean isSpecialRoad() {
            return specialRoad;
        }

        public boolean isCustomColor2() {
            return customColor;
        }

        public void setRoadConditionType(NaviRoadConditionType roadConditionType) {
            this.roadConditionType = roadConditionType;
        }

        public void setSpecialRoad(boolean specialRoad) {
            this.specialRoad = specialRoad;
        }

        public void setCustomColor(boolean customColor) {
            this.customColor = customColor;
        }

        public void setPointIndex(int pointIndex) {
            this.pointIndex = pointIndex;
        }
    }

    /**
     * The three arrays are parallel: entry i gives the start point index, fill color and border
     * color of segment i, and a color of -1 means none was resolved.
     */
    public static class ColorConfig {

        public int[] pointIndexes;
        public int[] fillColors;
        public int[] borderColors;

        public ColorConfig(int[] pointIndexes, int[] fillColors, int[] borderColors) {
            this.pointIndexes = pointIndexes;
            this.fillColors = fillColors;
            this.borderColors = borderColors;
        }
    }
}
