/*
 * Keeps one turn arrow drawn on the map along the current navigation path and rebuilds it when the
 * camera moves, when a camera move finishes, or when the navigator reports entrance and exit info.
 * updateTurnArrow reads the arrow start and end indexes from the navigator's common data and
 * collects the path points in that range. It then extends the line backward by currentArrowLength,
 * which is refreshed from the zoom before each rebuild, and forward by arrowLength, and passes the
 * list to drawTurnArrow. The arrow object and the last drawn index pair are shared state.
 * clearTurnArrow2 removes the arrow and resets both indexes to -1, so the next update redraws.
 */
package com.meituan.sankuai.navisdk_ui.map.route;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.model.EntranceAndExitInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigationListener;
import com.meituan.sankuai.navisdk.api.inside.model.NaviArrowStartEndIndex;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.MapViewAgent;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.Arrow;
import com.sankuai.meituan.mapsdk.maps.model.ArrowOptions;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class NaviTurnArrowAgent extends BaseNaviAgent {

    /**
     * Redraws the arrow whenever entrance and exit info is updated. onNaviStop adds it to the
     * navigator and onReroute removes it.
     */
    @NonNull
    private final INavigationListener navigationListener = new DefaultNavigationListener() {
        @Override
        public void onUpdateEntranceAndExitInfo(EntranceAndExitInfo entranceAndExitInfo, EntranceAndExitInfo exitEntranceAndExitInfo) {
            updateTurnArrow();
        }
    };

    /**
     * Captured when the agent is built and used only to resolve the arrow's resource colors in
     * drawTurnArrow.
     */
    private final Context context = getContext3();
    
    /**
     * Null while nothing is drawn. drawTurnArrow creates it on first use and clearTurnArrow2 sets
     * it back to null.
     */
    private Arrow turnArrow;

    /**
     * The index pair last used to build the arrow, set to -1 on clear. The redraw skip check in
     * updateTurnArrow also needs a non-null visible arrow, so the initial zeros cannot block the
     * first draw.
     */
    private int arrowStartIndex;
    private int arrowEndIndex;

    public NaviTurnArrowAgent(AgentManager agentManager) {
        super(agentManager, null, null);
        // Rebuilds only for messages that report an actual change and carry a non-null position;
        // other payloads are ignored.
        getWhiteboard().register("camera_change", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                if (msg instanceof MapViewAgent.CameraChangeMsg) {
                    MapViewAgent.CameraChangeMsg ccMsg = (MapViewAgent.CameraChangeMsg) msg;
                    if (ccMsg.changed && ccMsg.position != null) {
                        updateTurnArrow();
                    }
                }
                return null;
            }
        });
        // The finish message carries the CameraPosition itself rather than a CameraChangeMsg.
        getWhiteboard().register("camera_change_finish", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                if(msg instanceof CameraPosition){

                    updateTurnArrow();
                }
                return null;
            }
        });
        // Only a recalculation flagged as changed clears the arrow. Because clearing resets the
        // stored indexes, the next update redraws even if the new route yields the same index
        // pair.
        getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                CalculateRouteSuccessBean bean = TypeUtil.castOrNull(msg, CalculateRouteSuccessBean.class);
                if (bean == null) {
                    return null;
                }
                if (bean.isChanged) {
                    clearTurnArrow2();
                }
                return null;
            }
        });

    }

    // 固定长度指定方向扩展
    private void extendBackward(final NaviPoint[] naviPoints, final List<LatLng> finalPoints,
            int arrowStartIndex, int backwardLimitIndex) {
        // Walks from arrowStartIndex toward index 0 and prepends points until the summed segment
        // distance reaches currentArrowLength, so points end up in path order. Example with a
        // length of 50 and segments of 30 and 40: the first point is prepended at 30. At 70 the
        // limit is passed, so 50 - 30 = 20 is interpolated along the second segment and that point
        // is prepended last. Without a valid start point nothing is added.
        NaviPoint point = naviPoints[arrowStartIndex];
        if (point == null)
            return;
        LatLng arrowHead = point.getLatLng();
        int currentLength = 0;
        // referP is the neighbour nearer the arrow (i + 1), so each distance is the segment
        // between consecutive path points.
        for (int i = arrowStartIndex - 1; i >= 0; i--) {
            NaviPoint p = naviPoints[i];
            NaviPoint referP = naviPoints[i + 1];
            if (p == null || referP == null) {
                continue;
            }
            LatLng curLatLng = p.getLatLng();
            LatLng previousLatLng = referP.getLatLng();
            // An invalid point is skipped without adding distance. A backwardLimitIndex of -1
            // means no limit, and updateTurnArrow always passes -1; otherwise the walk stops once
            // it reaches the limit.
            if (!curLatLng.isValid() || !arrowHead.isValid()) {
                if (backwardLimitIndex == -1 || i > backwardLimitIndex) {
                    continue;
                } else {
                    break;
                }
            }
            float curDistance = MapUtils.calculateDistance(previousLatLng, curLatLng);
            currentLength += curDistance;
            // On overshoot, remaining is the length before this segment, and shouldSupplement is
            // how far into the segment the tail must end.
            if (currentLength > UiConstants.MarkerParam.currentArrowLength) {
                float remaining = currentLength - curDistance;
                float shouldSupplement = UiConstants.MarkerParam.currentArrowLength - remaining;
                LatLng finalLatLng = interpolate(previousLatLng, curLatLng, shouldSupplement);
                // An invalid interpolated point is dropped, but the extension still ends here.
                if (finalLatLng.isValid()) {
                    // 数组头部插入
                    finalPoints.add(0, finalLatLng);
                }
                return;
            } else {
                finalPoints.add(0, curLatLng);
            }
            // An exact hit on the target length ends the walk without interpolation.
            if (currentLength == UiConstants.MarkerParam.currentArrowLength)
                return;
            if (backwardLimitIndex == -1 || i > backwardLimitIndex)
                continue;
            else
                break;
        }
    }

    private void extendForward(final NaviPoint[] naviPoints, final List<LatLng> finalPoints,
            int arrowEndIndex, int forwardLimitIndex) {
        // Mirrors extendBackward toward the path end. It appends instead of prepending, sums in
        // float and stops at arrowLength instead of currentArrowLength, with the same
        // interpolation for the last point.
        NaviPoint point = naviPoints[arrowEndIndex];
        if (point == null)
            return;
        // 箭头指向最后一个点
        LatLng arrowHead = point.getLatLng();
        float currentLength = 0;
        for (int i = arrowEndIndex + 1; i < naviPoints.length; i++) {
            NaviPoint p = naviPoints[i];
            NaviPoint referP = naviPoints[i - 1];
            if (p == null || referP == null) {
                continue;
            }
            LatLng curLatLng = p.getLatLng();
            LatLng previousLatLng = referP.getLatLng();

            if (!curLatLng.isValid() || !arrowHead.isValid()) {
                if (forwardLimitIndex == -1 || i < forwardLimitIndex) {
                    continue;
                } else {
                    break;
                }
            }
            float curDistance = MapUtils.calculateDistance(previousLatLng, curLatLng);
            currentLength += curDistance;
            // Taken once the running length passes arrowLength. The extra segment part is
            // interpolated so the arrow ends exactly at that length.
            if (!(currentLength <= UiConstants.MarkerParam.arrowLength)) {
                float remaining = currentLength - curDistance;
                float shouldSupplement = UiConstants.MarkerParam.arrowLength - remaining;
                LatLng finalLatLng = interpolate(previousLatLng, curLatLng, shouldSupplement);
                if (finalLatLng.isValid()) {
                    finalPoints.add(finalLatLng);
                }
                return;
            } else {
                finalPoints.add(curLatLng);
            }
            if (currentLength == UiConstants.MarkerParam.arrowLength) {
                return;
            }
            // forwardLimitIndex -1 means no limit; otherwise the walk stops once i reaches the
            // limit.
            if (forwardLimitIndex == -1 || i < forwardLimitIndex)
                continue;
            else
                break;
        }
    }

    // 指定范围内的箭头点
    private void addPointsInRange(final NaviPoint[] naviPoints, final List<LatLng> finalPoints,
            int arrowStartIndex, int arrowEndIndex) {
        // Adds every non-null point from start to end inclusive. If start exceeds end nothing is
        // added. The caller has already checked that both indexes are inside the array.
        int from = arrowStartIndex;
        while (from <= arrowEndIndex) {
            NaviPoint point = naviPoints[from];
            if (point == null) {
                from++;
                continue;
            }
            finalPoints.add(point.getLatLng());
            from++;
        }
    }

    /**
     * Any missing input (path, visibility option, index pair, map or camera) and any negative
     * index clears the arrow and resets the stored indexes. A zoom below the limit only hides the
     * arrow, so the next update after zooming back in finds it invisible and rebuilds it.
     */
    private void updateTurnArrow() {
        NaviPath naviPath = Navigator.getInstance().getCurrentPath();
        if (naviPath == null) {
            clearTurnArrow2();
            return;
        }
        if (!getViewOptions().isNaviArrowVisible()) {
            clearTurnArrow2();
            return;
        }

        NaviArrowStartEndIndex arrowStartEndIndex = Navigator.getInstance().getCommonData().getArrowStartEndIndex();
        if (arrowStartEndIndex == null) {
            clearTurnArrow2();
            return;
        }
        int newStart = arrowStartEndIndex.getStartIndex();
        int newEnd = arrowStartEndIndex.getEndIndex();
        int backwardLimit = -1;
        int forwardLimit = -1;

        if (newStart < 0 || newEnd < 0) {
            clearTurnArrow2();
            return;
        }

        MTMap mtMap = getMtMap2();
        if (mtMap == null) {
            clearTurnArrow2();
            return;
        }
        CameraPosition cameraPosition = mtMap.getCameraPosition();
        if (cameraPosition == null) {
            clearTurnArrow2();
            return;
        }
        float zoom = cameraPosition.zoom;
        if (UiConstants.MarkerParam.isZoomBelowMax(zoom)) {
            setArrowVisible(false);
            return;
        }
        // Skips the rebuild when the index pair is unchanged, the arrow is shown, and the zoom has
        // not changed the arrow length.
        if (newStart == arrowStartIndex && newEnd == arrowEndIndex && turnArrow != null && turnArrow.isVisible()) {
            if (!UiConstants.MarkerParam.isArrowLengthChanged(zoom)) {
                return;
            }
        }
        // 更新 currentArrowLength
        UiConstants.MarkerParam.updateArrowLength(zoom);
        // 绘制完整当前箭头
        final NaviPoint[] naviPoints = naviPath.points;
        if (naviPoints == null) {
            clearTurnArrow2();
            return;
        }

        // 存储所有需要显示的箭头点
        List<LatLng> finalArrowPoints = new ArrayList<>();
        // The indexes are stored before the bounds check. On failure clearTurnArrow2 resets them
        // to -1.
        arrowStartIndex = newStart;
        arrowEndIndex = newEnd;
        if (arrowStartIndex >= naviPoints.length || arrowEndIndex >= naviPoints.length) {
            clearTurnArrow2();
            return;
        }
        // 情况1；箭头范围内的点
        addPointsInRange(naviPoints, finalArrowPoints, arrowStartIndex, arrowEndIndex);
        // 情况2；箭头范围外的点
        // 向前后补点，直到整个箭头固定长度
        extendBackward(naviPoints, finalArrowPoints, arrowStartIndex, backwardLimit);
        // The backward extension runs before the forward one, but each works on a different end of
        // the list, so the order does not affect the result.
        extendForward(naviPoints, finalArrowPoints, arrowEndIndex, forwardLimit);
        drawTurnArrow(finalArrowPoints);
    }

    /**
     * Linear interpolation in latitude and longitude degrees. The ratio is the target length over
     * the segment's map distance, so for a 100 m segment and a target of 40 the point lies 0.4 of
     * the way from start to end.
     */
    private LatLng interpolate(LatLng start, LatLng end, float targetLength) {
        float ratio = targetLength / MapUtils.calculateDistance(start, end);
        double lat = start.latitude + ratio * (end.latitude - start.latitude);
        double lon = start.longitude + ratio * (end.longitude - start.longitude);
        return new LatLng(lat, lon);
    }

    /**
     * Hides and removes the arrow; any exception is logged and swallowed. The indexes are reset to
     * -1 even on failure, so the next update rebuilds from scratch.
     */
    private void clearTurnArrow2() {
        try {
            if (turnArrow != null) {
                turnArrow.setVisible(false);
                turnArrow.remove();
                turnArrow = null;
            }
        } catch (Exception e) {
            LogUtils.logWithThrowable(tag, "clearTurnArrow() called", e);
        }

        arrowStartIndex = -1;
        arrowEndIndex = -1;
    }

    /**
     * The first call creates the arrow with its full style: a 12 dp height in pixels, a 2.4 dp
     * border, and resource fill, stroke and border colors. Later calls only replace its points and
     * width and make it visible. updateTurnArrow has already checked getMtMap2 for null before
     * calling this.
     */
    private void drawTurnArrow(List<LatLng> finalArrowPoints) {
        if (null == turnArrow) {
            MTMap mtMap = getMtMap2();
            turnArrow = mtMap.addArrow(new ArrowOptions()
                    .setDashed(false)
                    .setBordered(true)
                    .setLevel(2)
                    .setZIndex(UiConstants.MarkerIndex.zIndexRouteLow1)
                    .setPoints(finalArrowPoints)
                    .setFillColor(context.getResources().getColor(ResourceProxy.ColorId.mtnv_color_white_100))
                    .setStrokeColor(context.getResources().getColor(ResourceProxy.ColorId.mtnv_color_4D97FF))
                    .setBorderColor(context.getResources().getColor(ResourceProxy.ColorId.mtnv_color_4D97FF))
                    .setWidth(getArrowWidth())
                    .setBorderWidth(PhoneUtils.dp2px(2.4f))
                    .setHeight(PhoneUtils.dp2px(12f),
                            ArrowOptions.HeightUnit.Pixel));
        } else {
            turnArrow.setPoints(finalArrowPoints, getArrowWidth());
            setArrowVisible(true);
        }
    }

    /**
     * A route turn arrow width from the overlay options overrides the 13 dp default and is
     * returned as is.
     */
    private int getArrowWidth() {
        int baseWidth = PhoneUtils.dp2px(13.0f);
        NaviViewOverlayOptions naviViewOverlayOptions = getViewOptions().getNaviViewOverlayOptions();
        if (naviViewOverlayOptions == null) {
            return baseWidth;
        }
        Integer width = naviViewOverlayOptions.getRouteTurnArrowWidth();
        return width == null ? baseWidth : width;
    }

    /**
     * Changes visibility only when it differs from the current state. Does nothing if no arrow
     * exists.
     */
    private void setArrowVisible(boolean arrowVisible) {
        if (turnArrow != null) {
            if (arrowVisible) {
                if (!turnArrow.isVisible()) {
                    this.turnArrow.setVisible(true);
                }
            } else {
                if (turnArrow.isVisible()) {
                    this.turnArrow.setVisible(false);
                }
            }
        }
    }

    /**********************************************************
     * 服务生命周期回调
     *********************************************************/
    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // Registers the listener when navigation stops.
        Navigator.getInstance().addNavigationListener(navigationListener);
    }

    @Override
    public void onReroute() {
        super.onReroute();
        // Unregisters the listener on reroute.
        Navigator.getInstance().removeNavigationListener(navigationListener);
    }

    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        // Removes the arrow and resets the stored indexes when navigation ends.
        clearTurnArrow2();
    }

    @Override
    public void onNaviStart() {

    }
}
