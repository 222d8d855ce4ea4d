/*
 * Counts route calculations of source type 1 that start while the current position lies inside a
 * recently shown cross, and reports each such cross as a metric. A navigation listener registered
 * in the constructor records the entrance and exit point indices of the last two crosses shown.
 * When such a calculation starts, the listener keeps the ids of those crosses whose span contains
 * the current position on the same route. When the matching calculation succeeds, it reports one
 * metric per kept id. The state lives in a process-wide singleton; release() unregisters the
 * listener and drops the instance.
 */
package com.meituan.sankuai.navisdk.infrastructure.report.performance;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigator;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviCross;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossInfo;
import com.meituan.sankuai.navisdk.base.LogHolder;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NaviRaptorNavigationManager {
    /**
     * Cross ids captured when a calculation starts, held until that calculation succeeds. Null
     * until the first type-1 start.
     */
    private List<Long> confoundCrossIds;
    /**
     * Status of the last type-1 calculation start. A success is reported only when its status
     * equals this value.
     */
    private int calcRouteId;
    private String routeId;
    private boolean guideReady;
    /**
     * Holds at most the two most recently shown crosses, oldest first.
     */
    private final LinkedList<CrossEntranceAndExitInfo> crossInfos = new LinkedList<>();
    private static NaviRaptorNavigationManager instance;

    private NaviRaptorNavigationManager() {
        Navigator.getInstance().addNavigationListener(navigationListener);
    }

    private void clearCrossInfos(){
        if (crossInfos != null) {
            crossInfos.clear();
        }
        if (confoundCrossIds != null) {
            confoundCrossIds.clear();
        }
    }

    /**
     * Synchronized so that only one instance, and so only one registered listener, is created.
     */
    public static synchronized NaviRaptorNavigationManager getInstance() {

        if (instance == null) {
            instance = new NaviRaptorNavigationManager();
        }

        return instance;
    }

    /**
     * After release, the next getInstance builds a new instance and registers a fresh listener.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.unregisterListener();
            instance = null;
        }
    }

    private static class CrossEntranceAndExitInfo {

        private final int entranceIndex;
        private final int exitIndex;
        private final long crossId;
        private final String routeId;

        public CrossEntranceAndExitInfo(int entranceIndex, int exitIndex, long crossId, String routeId) {
            this.entranceIndex = entranceIndex;
            this.exitIndex = exitIndex;
            this.crossId = crossId;
            this.routeId = routeId;
        }

        public long getCrossId() {
            return crossId;
        }

        public int getEntranceIndex() {
            return entranceIndex;
        }

        public int getExitIndex() {
            return exitIndex;
        }

        public String getRouteId() {
            return routeId;
        }
    }

    /**
     * The position counts as inside when its distance to the route end lies between the exit's
     * distance minus 50 and the entrance's plus 50, in getPointDistanceToEnd's units. For example,
     * with entrance 1200 and exit 1000 the window is 950 to 1250, so a position at 980 is inside.
     * Crosses recorded on another route id never match, and neither does any cross while not
     * navigating.
     */
    private boolean isCrossWithinRoute(int entranceIndex, int exitIndex, String crossRouteId, CrossEntranceAndExitInfo cross) {
        INavigator navigator = Navigator.getInstance();
        if (!navigator.getCommonData().isNavigating()) {
            return false;
        }
        boolean isWithinRoute = false;
        NaviPath naviPath = navigator.getCurrentPath();
        NaviLocation location = navigator.getLocation();

        // Both route ids must be non-empty and equal, because point indices only mean something on
        // the path they were taken from.
        if (!TextUtils.isEmpty(crossRouteId) && !TextUtils.isEmpty(naviPath.routeId) && crossRouteId.equals(naviPath.routeId)) {
            float pointDistanceEntranceToEnd = 50.0f + naviPath.getPointDistanceToEnd(entranceIndex);
            float pointDistanceExitToEnd = naviPath.getPointDistanceToEnd(exitIndex) - 50.0f;
            float pointDistanceRouteToEnd = naviPath.getPointDistanceToEnd(location.getCoordIndex());
            LogHolder.log(2, "距离对比： 大图ID：" + cross.getCrossId() +
                    " 驶入点：" + String.format("%.1f", Float.valueOf(pointDistanceEntranceToEnd)) +
                    " 驶出点：" + String.format("%.1f", Float.valueOf(pointDistanceExitToEnd)) +
                    " 绑路点：" + String.format("%.1f", Float.valueOf(pointDistanceRouteToEnd)));

            if(pointDistanceRouteToEnd <= pointDistanceEntranceToEnd && pointDistanceRouteToEnd >= pointDistanceExitToEnd ){
                isWithinRoute = true;
            }
        }

        return isWithinRoute;
    }


    /**
     * crossId here is the time value of the shown cross. routeId is refreshed to the current
     * path's id first, so each entry is tagged with the route its indices belong to.
     */
    private void recordCross(int entranceIndex, int exitIndex, long crossId) {
        String newRouteId = Navigator.getInstance().getCurrentPath().routeId;
        if (routeId == null || !routeId.equals(newRouteId)) {
            routeId = newRouteId;
        }
        crossInfos.addLast(
                new CrossEntranceAndExitInfo(entranceIndex, exitIndex, crossId, routeId)
        );
        // Trims from the front, so a third cross evicts the oldest.
        if (crossInfos.size() >= 2) {
            while (crossInfos.size() > 2) {
                crossInfos.removeFirst();
            }
        }
    }

    private void unregisterListener() {
        Navigator.getInstance().removeNavigationListener(navigationListener);
    }

    public boolean getGuideReady() {
        return guideReady;
    }

    public void setGuideReady(boolean ready) {
        guideReady = ready;
    }

    private final DefaultNavigationListener navigationListener = new DefaultNavigationListener() {

        @Override
        public void onStartNavi(boolean driveMode) {
            super.onStartNavi(driveMode);
            // Nothing in this class sets guideReady back to true; only a setGuideReady call does.
            setGuideReady(false);
        }

        @Override
        public void onStopNavi(boolean calcNewRoute) {
            super.onStopNavi(calcNewRoute);
            // Clears both lists in place so that no cross from a finished session can match a
            // later calculation.
            clearCrossInfos();
        }

        @Override
        public void onCalculateRouteStart(int sourceType, int status) {
            super.onCalculateRouteStart(sourceType, status);
            // Other source types leave confoundCrossIds and calcRouteId untouched.
            if (sourceType == 1) {
                // A fresh list replaces any ids left over from a start whose success never
                // arrived.
                confoundCrossIds = new ArrayList<>();
                for (int i = 0; i < crossInfos.size(); i++) {
                    CrossEntranceAndExitInfo cross = crossInfos.get(i);
                    // A null entry ends the whole check early. Ids found so far are kept, but
                    // calcRouteId stays at its previous value.
                    if (cross == null) {
                        return;
                    }
                    boolean isWithinRoute = isCrossWithinRoute(cross.getEntranceIndex(), cross.getExitIndex(), cross.getRouteId(), cross);
                    if (isWithinRoute) {
                        confoundCrossIds.add(cross.getCrossId());
                    }
                }
                calcRouteId = status;
            }
        }

        @Override
        public void onCalculateRouteSuccess(@NonNull CalcRouteResult result) {
            super.onCalculateRouteSuccess(result);
            // Each kept id is reported once together with the navigation session id. The list is
            // then cleared, so a repeated success with the same status reports nothing.
            if (result.getSourceType() == 1 && calcRouteId == result.getStatus()) {
                if(confoundCrossIds == null){
                    return;
                }
                for (long crossId : confoundCrossIds) {
                    Map<String, String> params = new HashMap<>();
                    params.put("session_id", Navigator.getInstance().getNaviSessionId());
                    params.put("cross_id", String.valueOf(crossId));
                    NaviRaptor.getInstance().reportWithParams(
                            "mt_navi_yaw_quantity_in_confound_intersection"
                            , params
                            , "");
                    LogHolder.log(2,"分子：混淆路口偏航率，偏航上报");
                }

                confoundCrossIds.clear();
            }
            // Runs after every successful calculation, whatever its source type, so that
            // recordCross tags later crosses with the new route.
            String newRouteId = Navigator.getInstance().getCurrentPath().routeId;
            if (routeId == null || !routeId.equals(newRouteId)) {
                routeId = newRouteId;
            }
        }

        @Override
        public void showCross(NaviCross cross, NaviVectorCrossGuideInfo guideInfo) {
            super.showCross(cross, guideInfo);
            if(cross == null){
                return;
            }
            // Both cross kinds supply entrance and exit coordinate indices on the current path,
            // plus a time value that serves as the id.
            int entranceCoordIndex = cross.getEntranceExitInfo().getEntranceCoordIndex();
            int exitCoordIndex = cross.getEntranceExitInfo().getExitCoordIndex();
            recordCross(entranceCoordIndex, exitCoordIndex, cross.getTime());
        }
        @Override
        public void showVectorCross(NaviVectorCrossInfo vectorCross, NaviVectorCrossGuideInfo guideInfo) {
            super.showVectorCross(vectorCross, guideInfo);
           if(vectorCross == null){
                return;
            }
            int entranceCoordIndex = vectorCross.getEntranceExitInfo().getEntranceCoordIndex();
            int exitCoordIndex = vectorCross.getEntranceExitInfo().getExitCoordIndex();
            recordCross(entranceCoordIndex, exitCoordIndex, vectorCross.getTimestamp());
        }
    };
}
