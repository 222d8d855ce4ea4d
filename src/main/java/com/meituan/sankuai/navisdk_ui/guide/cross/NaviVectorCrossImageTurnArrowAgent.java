/*
 * Draws the route arrow on the vector junction map when "vector_cross_draw_arrow" arrives.
 * updateArrow checks the cloud flag, the current path and the entrance and exit indices, then
 * collects points into one list. The list holds: up to BACKWARD_DISTANCE of path before the
 * entrance point, the path points from entrance to exit, and up to FORWARD_DISTANCE after the exit
 * point. Any old arrow is removed, and drawArrow draws the new one on the map view it gets from
 * "get_vector_map_view". The arrow is the only shared state and is removed when navigation ends.
 */
package com.meituan.sankuai.navisdk_ui.guide.cross;

import android.content.Context;
import android.view.View;

import com.meituan.sankuai.map.navi.naviengine.model.EntranceAndExitInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossInfo;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.Arrow;
import com.sankuai.meituan.mapsdk.maps.model.ArrowOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 路口图箭头
 */


public class NaviVectorCrossImageTurnArrowAgent extends BaseNaviAgent {

    /**
     * Used for the arrow colour resource.
     */
    private final Context context;

    /**
     * Path length kept after the exit point and before the entrance point, in the distance units
     * of MapUtils.calculateDistance.
     */
    public static final int FORWARD_DISTANCE = 25;
    public static final int BACKWARD_DISTANCE = 100;
    /**
     * Arrow width in dp, converted to pixels when drawn.
     */
    public static final int ARROW_WIDTH = 8;
    private Arrow arrow;

    public NaviVectorCrossImageTurnArrowAgent(AgentManager agentManager, View view) {
        super(agentManager, view);
        context = getContext3();
        getWhiteboard().register("vector_cross_draw_arrow", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object parameter) {
                // A null parameter and a parameter of the wrong type are each reported separately;
                // neither changes the current arrow.
                if (parameter == null) {
                    Statistic.newEntity().monitor(NaviVectorCrossImageTurnArrowAgent.class, "NaviVectorCrossImageTurnArrowAgent：MSG_KEY_VECTOR_CROSS_DRAW_ARROW：handleMessage", "parameter is null");
                    return null;
                }
                NaviVectorCrossInfo crossInfo = TypeUtil.castOrNull(parameter, NaviVectorCrossInfo.class);
                if (crossInfo == null) {
                    Statistic.newEntity().monitor(NaviVectorCrossImageTurnArrowAgent.class, "NaviVectorCrossImageTurnArrowAgent：MSG_KEY_VECTOR_CROSS_DRAW_ARROW：handleMessage", "vectorCrossInfo is null");
                    return null;
                }
                updateArrow(crossInfo);

                return null;
            }
        });
    }


    /**
     * 将区间内的路径点加入列表
     */
    private void addPointsInRange(NaviPoint[] points, List<LatLng> list, int start, int end) {
        // Both ends are inclusive, and null entries are skipped. When start is greater than end,
        // nothing is added.
        for (int i = start; i <= end; i++) {
            NaviPoint point = points[i];
            if (point != null) {
                list.add(point.getLatLng());
            }
        }
    }

    /**
     * fraction is a distance from startPoint and is turned into a ratio of the segment length.
     * Example: a 40 segment with fraction 10 gives ratio 0.25, a point a quarter of the way from
     * start to end.
     */
    private LatLng interpolatePoint(LatLng startPoint, LatLng endPoint, float fraction) {
        float s = MapUtils.calculateDistance(startPoint, endPoint);
        float ratio = fraction / s;

        //线性内插法
        double lat = startPoint.latitude + (endPoint.latitude - startPoint.latitude) * ratio;
        double lng = startPoint.longitude + (endPoint.longitude - startPoint.longitude) * ratio;
        return new LatLng(lat, lng);
    }

    /**
     * Hides the arrow, removes it from the map and drops the reference, so the next drawArrow
     * creates a new one.
     */
    private void removeArrow() {
        if (arrow != null) {
            arrow.setVisible(false);
            arrow.remove();
            arrow = null;
        }
    }

    private void drawArrow(List<LatLng> points) {
        // A new arrow needs the current view from the image agent. If that view is null, no arrow
        // is drawn.
        if (arrow == null) {
            NaviVectorCrossView mapView = TypeUtil.castOrNull(ListUtils.getSingleElement(getWhiteboard().dispatch("get_vector_map_view", null)), NaviVectorCrossView.class);
            if (mapView != null) {
                arrow = mapView.getMap().addArrow(new ArrowOptions()
                        .setVisible(true)
                        .setDashed(false)
                        .setLevel(2)
                        .setZIndex(UiConstants.MarkerIndex.zIndexRouteLow1)
                        .setPoints(points)
                        .setFillColor(context.getResources().getColor(ResourceProxy.ColorId.mtnv_vector_cross_arrow_body))
                        .setWidth(PhoneUtils.dp2px(ARROW_WIDTH))
                        .setHeight(PhoneUtils.dp2px(12), ArrowOptions.HeightUnit.Pixel));
            }

        } else {
            // An existing arrow gets the new points and width and is shown again.
            arrow.setPoints(points, PhoneUtils.dp2px(ARROW_WIDTH));
            arrow.setVisible(true);
        }
    }

    private void updateArrow(NaviVectorCrossInfo crossInfo) {
        // With mt_navi_new_cross_image on, the arrow is only removed, never drawn.
        if (Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_new_cross_image) {
            removeArrow();
            return;
        }
        NaviPath naviPath = Navigator.getInstance().getCurrentPath();
        if (naviPath == null) {
            removeArrow();
            return;
        }

        EntranceAndExitInfo entranceAndExitInfo = crossInfo.getEntranceExitInfo();
        if (entranceAndExitInfo == null) {
            // 无出入口信息，不绘制箭头
            removeArrow();
            return;
        }

        int entranceCoordIndex = entranceAndExitInfo.getEntranceCoordIndex();
        int exitCoordIndex = entranceAndExitInfo.getExitCoordIndex();
        // A negative index returns before any removal, so an arrow already on the map stays there.
        if (entranceCoordIndex < 0 || exitCoordIndex < 0) {
            //俩索引必须都合法
            return;
        }

        NaviPoint[] points = naviPath.points;
        if (points == null) {
            removeArrow();
            return;
        }
        List<LatLng> arrowPoints = new ArrayList<>();
        // Both indices must lie inside the path's point array. Otherwise the arrow is removed.
        if (!(entranceCoordIndex < points.length && exitCoordIndex < points.length)) {
            removeArrow();
            return;
        }

        /** 路径坐标点*/
        addPointsInRange(points, arrowPoints, entranceCoordIndex, exitCoordIndex);

        /** 后面取以转向点为点、距转向点100米点*/
        addPointsBackward(points, arrowPoints, entranceCoordIndex);

        /** 前面取以转向点为点、距转向点25米点*/
        addPointsForward(points, arrowPoints, exitCoordIndex);

        // The old arrow is always removed first, so each update draws a new arrow from scratch.
        removeArrow();
        drawArrow(arrowPoints);

    }

    /**
     * Walks back from turnIndex, adding segment lengths, and puts each earlier point at the front
     * of the list until BACKWARD_DISTANCE is reached. The segment that passes the limit is cut by
     * interpolation. Example: segments of 60 and 70 add the first point, then a point 40 along the
     * 70 segment (100 minus 60).
     */
    private void addPointsBackward(NaviPoint[] points, List<LatLng> arrowPoints, int turnIndex) {
        NaviPoint turnPoint = points[turnIndex];
        if (turnPoint == null) {
            Statistic.newEntity().monitor(NaviVectorCrossImageTurnArrowAgent.class, "turnArrowBack", "turnPoint is null");
            return;
        }
        LatLng turnLoc = turnPoint.getLatLng();
        float totalDis = 0;
        for (int i = turnIndex - 1; i >= 0; i--) {
            NaviPoint p1 = points[i];
            NaviPoint p2 = points[i + 1];
            if (p1 != null && p2 != null) {
                LatLng ll1 = p1.getLatLng();
                LatLng ll2 = p2.getLatLng();
                // Only the earlier point and the turn point are checked for validity. Segments
                // with a null point are skipped and add no distance.
                if (ll1.isValid() && turnLoc.isValid()) {
                    float segDis = MapUtils.calculateDistance(ll2, ll1);
                    totalDis += segDis;
                    if (totalDis > BACKWARD_DISTANCE) {
                        float fetchDis = BACKWARD_DISTANCE - (totalDis - segDis);
                        LatLng interPoint = interpolatePoint(ll2, ll1, fetchDis);
                        if (interPoint.isValid()) {
                            arrowPoints.add(0, interPoint);
                        }
                        break;
                    } else {
                        arrowPoints.add(0, ll1);
                        // An exact match of the limit stops the walk with no interpolated point.
                        if (totalDis == BACKWARD_DISTANCE) {
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Mirrors addPointsBackward, walking forward from turnIndex and appending points until
     * FORWARD_DISTANCE. Example: segments of 10 and 30 add the first point, then a point 15 along
     * the second segment (25 minus 10).
     */
    private void addPointsForward(NaviPoint[] points, List<LatLng> arrowPoints, int turnIndex) {

        NaviPoint turnPoint = points[turnIndex];
        if (turnPoint == null) {
            Statistic.newEntity().monitor(NaviVectorCrossImageTurnArrowAgent.class, "turnArrowForward", "turnPoint is null");
            return;
        }
        LatLng turnLoc = turnPoint.getLatLng();
        float totalDis = 0;
        int len = points.length;
        for (int i = turnIndex + 1; i < len; i++) {
            NaviPoint p1 = points[i];
            NaviPoint p2 = points[i - 1];
            if (p1 != null && p2 != null) {
                LatLng ll1 = p1.getLatLng();
                LatLng ll2 = p2.getLatLng();
                if (ll1.isValid() && turnLoc.isValid()) {
                    float segDis = MapUtils.calculateDistance(ll2, ll1);
                    totalDis += segDis;
                    if (totalDis > FORWARD_DISTANCE) {
                        float fetchDis = FORWARD_DISTANCE - (totalDis - segDis);
                        LatLng interPoint = interpolatePoint(ll2, ll1, fetchDis);
                        if (interPoint.isValid()) {
                            arrowPoints.add(interPoint);
                        }
                        break;
                    } else {
                        arrowPoints.add(ll1);
                        if (totalDis == FORWARD_DISTANCE) {
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        // The arrow is removed when navigation ends, so it does not remain after navigation.
        removeArrow();
    }

    @Override
    public void onReroute() {
        super.onReroute();
    }
}
