/*
 * Static holder for map UI constants and the zoom rules built on them. MarkerIndex holds z-index
 * bands and anchors. MarkerParam holds zoom thresholds and helpers that compare a zoom level with
 * those fields or with values read from UIAbbr.getBusinessConfig() on every call. Arrow length is
 * the one piece of shared state: updateArrowLength stores a newly computed length, and
 * isArrowLengthChanged compares later zooms against that stored value. Many fields are non-final
 * public statics, so any code can reassign them at runtime.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.horn.NaviArrowLengthInfo;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.sankuai.andytools.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public final class UiConstants {

    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private UiConstants() {
    }

    /**
     * 地图所有图层
     */
    public static class LocationLayer {
        //图标名称
        public static final String a = "mapbox-location-icon";

        //图标源
        public static final String b = "north";
        public static final String c = "south";
        public static final String d = "east";
        public static final String e = "west";
    }

    /**
     * marker处理冲突时的优先级划分
     */
    public static class MarkerAvoidPriority {
        /**
         * The values strictly descend from a to d.
         */
        public static final int a = 3000000;
        public static final int b = 2900000;
        public static final int c = 1100000;
        public static final int d = 1000000;
    }

    /**
     * marker层级划分
     */
    public static class MarkerIndex {
        // 定位标识层
        public static int zIndexLocation = 3400000;
        // 搜索marker
        public static int zIndexSearchMarker = 3550000;
        /**
         * 自定义扩展层级
         */
        public static int zIndexCustomMarkerBase = 3550000;
        /**
         * 1370000 lies between zIndexRoute6 and zIndexRoute7, just below zIndexRouteHighLow and
         * above zIndexSearchFloat.
         */
        public static final float zIndexCustom = 1370000;

        // poi
        public static final int zIndexStartPoi = 2550000;
        /**
         * Each float variant sits just below its int counterpart, with start above end above way:
         * 2550000 > 2541000 > 2540000 > 2500000 > 2460000 > 2450000.
         */
        public static final float zIndexStartPoiFloat = 2541000;
        public static final int zIndexEndPoi = 2540000;
        public static final float zIndexEndPoiFloat = 2500000;
        public static final int zIndexWayPoi = 2460000;
        public static final float zIndexWayPoiFloat = 2450000;

        // 动画搜索arc
        public static final float zIndexSearchFloat = 1350000;

        // 多路线层级
        public static int zIndexRoute1 = 1650000;
        /**
         * Route levels fall by 50000 per rank from 1650000 to 1400000, then drop to 1300000 for
         * the seventh; all stay above the low set.
         */
        public static int zIndexRoute2 = 1600000;
        public static int zIndexRoute3 = 1550000;
        public static int zIndexRoute4 = 1500000;
        public static int zIndexRoute5 = 1450000;
        public static int zIndexRoute6 = 1400000;
        public static int zIndexRoute7 = 1300000;

        // 多路线层级
        public static int zIndexRouteLow1 = 650000;
        /**
         * The low set falls by 50000 from 650000 to 450000, ends at 300000, and stays above
         * zIndexFloor (100000).
         */
        public static int zIndexRouteLow2 = 600000;
        public static int zIndexRouteLow3 = 550000;
        public static int zIndexRouteLow4 = 500000;
        public static int zIndexRouteLow5 = 450000;
        public static int zIndexRouteLow6 = 300000;

        /**
         * Both lie between zIndexRoute6 (1400000) and zIndexCustom (1370000).
         */
        public static int zIndexRouteHigh = 1390000;
        public static int zIndexRouteHighLow = 1380000;

        public static int maxBaseIndex = 1000;

        /**
         * Computed once at class initialisation from maxBaseIndex, giving 999. These fields are
         * not final, so assigning maxBaseIndex later does not update maxIndexOffset,
         * indexBaseMaxOffset or indexBaseStep.
         */
        public static int maxIndexOffset = maxBaseIndex - 1;

        public static int indexBase = 2000;

        /**
         * 2000 + 999 = 2999, the top of the first index range.
         */
        public static int indexBaseMaxOffset = indexBase + maxIndexOffset;

        //accuracy低于一定值下的层级
        public static int zIndexFloor = 100000;

        // 以下状态
        public static int zIndexTopPoi = 3550000;
        /**
         * zIndexTopPoi shares 3550000 with zIndexSearchMarker and zIndexCustomMarkerBase;
         * zIndexTopRoute and zIndexTopBase sit below it but above zIndexLocation (3400000).
         */
        public static int zIndexTopRoute = 3510000;
        public static int zIndexTopBase = 3500000;

        /**
         * Codes 1, 2 and 3 match the startPoi, endPoi and wayPoi names below.
         */
        public static final int wayPoiType = 3;
        public static final int endPoiType = 2;
        public static final int startPoiType = 1;

        /**
         * Most anchor names share the values 0.5 or 0.0; anchorRatio at 0.87 is the only other
         * value.
         */
        public static final float anchorHalf = 0.5f;
        public static final float anchorZero = 0.0f;
        public static final float anchorTop = 0.0f;
        public static final float anchorMid = 0.5f;
        public static final float anchorMiddle = 0.5f;
        public static final float anchorCenterRatio = 0.5f;
        public static final float anchorRatio = 0.87f;
        public static final float anchorLeft = 0.0f;
        public static final float anchorCenterX = 0.5f;
        public static final float anchorCenterY = 0.5f;

        public static final String startPoi = "start_poi";
        public static final String endPoi = "end_poi";
        public static final String wayPoi = "way_poi";


        public static final String entranceLabel = "入口";
        public static final String exitLabel = "出口";
        public static final float offsetX = 10.0f;
        public static final float offsetY = 35.0f;
        public static String customMarkerName = "customMarker";
        public static final String searchPoiData = "search_poi_data";
        public static final String resultData = "result_data";
        /**
         * 2000 + 1000 = 3000, one above indexBaseMaxOffset.
         */
        public static int indexBaseStep = indexBase + maxBaseIndex;

        /**
         * Copies indexBase (2000) at initialisation; later changes to indexBase do not reach it.
         */
        public static int secondIndexBase = indexBase;
    }


    /**
     * marker参数设置
     */
    public static class MarkerParam {
        // 动画起始大小
        public static final float maxSize = 12f;
        // 动画起始大小宏观缩放
        public static final float maxSizeGlobal = 9f;
        // 动画最小大小
        public static final float minSize = 2f;
        // 动画最小大小缩放
        public static final float minSizeScale = 1.5f;
        /**
         * The second set has its own values; here secondMaxSizeGlobal (13) is larger than
         * secondMaxSize (12), while in the first set maxSizeGlobal (9) is smaller than maxSize.
         */
        public static final float secondMaxSize = 12f;
        public static final float secondMaxSizeGlobal = 13f;
        public static final float secondMinSize = 2.4f;
        public static final float secondMinSizeScale = 0.5f;
        // 箭头长度
        public static int arrowLength = 30;
        // 记录当前箭头长度
        public static int currentArrowLength = 30;
        // 气泡展示上限层级 含等于(hasIcon情况)
        public static float bubbleMaxZoom = 7f;
        // 路况气泡展示下限层级 不含等于(hasIcon情况)
        public static float maxLabelZoom = 12f;
        // 箭头最大层级
        public static float maxArrowZoom = 11f;
        // 转向标记点 放大层大于等于该层级，缩小层小于该层级不隐藏
        public static float turnMarkerZoom = 13f;
        // 转向标记点显现层级 放大层小于该层级，缩小层大于等于该层级隐藏
        public static float turnMarkerShowZoomLow = 15f;
        // 转向标记点显现层级 放大层小于该层级，缩小层大于等于该层级隐藏
        public static float turnMarkerShowZoomMid = 17f;
        // 转向标记点显现层级 放大层小于该层级，缩小层大于等于该层级隐藏
        public static float turnMarkerShowZoomHigh = 18f;
        // 推荐车门: 小于等于该层级隐藏
        public static float midZoomA = 15f;
        // 推荐车门: 小于等于该层级只显示图标不显示文字
        public static float midZoomB = 17f;
        // 非推荐车门: 大于该层级显示文字并参与避让
        public static float highZoomA = 17f;
        // 楼栋: 小于等于该层级隐藏
        public static float highZoomB = 17f;
        // 楼栋: 大于等于该层级始终显示
        public static float maxZoom = 19f;


        // 根据层级获取箭头长度
        public static int getArrowLength(float currentZoom) {
            // The configured list, read on each call, replaces the built-in table whenever it is
            // non-null, even when empty. A lookup miss (-1) is clamped to 0.
            List<NaviArrowLengthInfo> arrowLengthInfos = UIAbbr.getBusinessConfig().mt_navi_route_arrow_length;
            if (arrowLengthInfos != null) {
                return Math.max(findArrowLength(arrowLengthInfos, currentZoom), 0);
            } else {
                // Fallback table in bands of one zoom level: 17.5 and up gives 20, [16.5,17.5) 40,
                // [15.5,16.5) 50, [14.5,15.5) 60, [13.5,14.5) 90 and [12,13.5) 160. Below 12 gives
                // 0, and so does NaN because every comparison fails. E.g. zoom 16 gives 50.
                if (currentZoom >= 17.5f) {
                    return 20;
                } else if (currentZoom < 17.5 && currentZoom >= 16.5) {
                    return 40;
                } else if (currentZoom < 16.5f && currentZoom >= 15.5) {
                    return 50;
                } else if (currentZoom < 15.5f && currentZoom >= 14.5) {
                    return 60;
                } else if (currentZoom < 14.5f && currentZoom >= 13.5) {
                    return 90;
                } else if (currentZoom < 13.5f && currentZoom >= 12) {
                    return 160;
                } else {
                    return 0;
                }
            }
        }

        /**
         * Picks the non-null entry with the largest min not above currentZoom; on a tie the
         * earliest entry wins because the comparison is strict. E.g. with mins 12 (length 160) and
         * 15 (length 60), zoom 16 gives 60 and zoom 11 gives -1.
         */
        private static int findArrowLength(@NonNull List<NaviArrowLengthInfo> arrowLengthInfos, float currentZoom) {
            float min = -1;
            int index = -1;
            for (int pos = 0; pos < arrowLengthInfos.size(); pos++) {
                NaviArrowLengthInfo item = arrowLengthInfos.get(pos);
                if (item == null) {
                    continue;
                }
                float itemMin = item.getMin();
                if (currentZoom >= itemMin && (index == -1 || min < itemMin)) {
                    index = pos;
                    min = itemMin;
                }
            }
            if (index == -1) {
                return -1;
            }
            // Fetches the entry again by the saved index; a null result returns -1, the same as a
            // miss.
            NaviArrowLengthInfo item = ListUtils.getListElement(arrowLengthInfos, index);
            if (item != null) {
                return item.getLength();
            }
            return -1;
        }

        /**
         * 是否需要显示长标签
         *
         * @param currentZoom 当前地图层级
         * @return true显示，false 不显示
         */
        public static boolean shouldShowNameBubble(float currentZoom) {
            // The bubble shows outside the configured band: at or below the min level, or above
            // the max plus 0.01. A zoom that exceeds the max only by float noise still counts as
            // inside the band.
            return currentZoom <= UIAbbr.getBusinessConfig().mt_navi_route_name_bubble_show_min_level
                    || currentZoom > UIAbbr.getBusinessConfig().mt_navi_route_name_bubble_show_max_level + .01f;
        }

        // 层级变化刷新箭头
        public static void updateArrowLength(float currentZoom) {
            // Computes the length once and writes it to both fields, so readers of either see the
            // same value. isArrowLengthChanged keeps reporting a change until this runs. Every
            // call writes a log entry.
            int currentArrowLength = getArrowLength(currentZoom);
            LogUtils.logErrorToFile("updateArrowLength",
                    "zoom : " + currentZoom + "  arrowLength : " + currentArrowLength);
            MarkerParam.currentArrowLength = currentArrowLength;
            arrowLength = currentArrowLength;
        }

        /**
         * 核实是否需要隐藏终点
         */
        public static boolean isZoomBelowMax(float zoom) {
            // Strictly below maxLabelZoom (12).
            return zoom < maxLabelZoom;
        }

        public static boolean isArrowLengthChanged(float currentZoom) {
            // Recomputes from the current config and compares with the value saved by the last
            // updateArrowLength, which starts at 30.
            return currentArrowLength != getArrowLength(currentZoom);
        }

        public static boolean isZoomBelowArrowLimit(float zoom) {
            // A strict comparison against bubbleMaxZoom (7).
            return zoom < bubbleMaxZoom;
        }

        public static boolean isIconHidden(float currentZoom) {
            // A NaN zoom counts as hidden; otherwise the configured threshold is inclusive.
            return Float.isNaN(currentZoom) || currentZoom <= UIAbbr.getBusinessConfig().mt_navi_icon_marker_hide_zoom;
        }

        public static boolean isJamBubbleZoomLow(float currentZoom) {
            // This check and the next two use a strict less-than against config thresholds re-read
            // on each call, so a zoom equal to the threshold is not low.
            return currentZoom < UIAbbr.getBusinessConfig().mt_navi_jam_bubble_show_zoom_level;
        }

        public static boolean isMultiRouteZoomLow(float currentZoom) {
            return currentZoom < UIAbbr.getBusinessConfig().mt_navi_multi_route_show_zoom_level;
        }

        public static boolean isTrafficLightZoomLow(float currentZoom) {
            return currentZoom < UIAbbr.getBusinessConfig().mt_navi_traffic_light_show_zoom_level;
        }
    }


    /**
     * marker类型定义
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MarkerTypeDef {
    }

    /**
     * Interface fields are implicitly public static final ints, here valued 0 to 3; MarkerTypeDef
     * above has no members and is kept only in source.
     */
    public interface MarkerType {
        /**
         * 路线上所有的marker
         */
        int a = 0;

        /**
         * 终点小点
         */
        int b = 1;

        /**
         * 过路费
         */
        int c = 2;

        /**
         * 红绿灯
         */
        int d = 3;
    }
}
