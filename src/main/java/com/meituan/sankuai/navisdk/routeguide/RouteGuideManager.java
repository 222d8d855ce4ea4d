/*
 * Keeps per-link road conditions of navigation paths in step with the current route mode, and
 * pushes multi-path navigation mode to the engine. Every collaborator is looked up through the
 * CallManager at call time, so the manager is the only state held. refreshRoadCondition walks the
 * common-data routes and runs updateRoadConditions on each one. That reads the mode from the
 * route-plan manager and either clears link conditions or applies traffic info and copies each
 * link's point condition. The trace info is then stored and the listener asked to refresh, so
 * routes are updated before the refresh notification.
 */
package com.meituan.sankuai.navisdk.routeguide;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.InternalData;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigationListenerImpl;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.playback.GatherPlayback;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.routeplan.IRoutePlanManager;
import com.meituan.sankuai.navisdk.tbt.NaviPathPointMapHelper;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.tbt.model.NaviLink;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.util.List;

public class RouteGuideManager implements IRouteGuideManager {
    @NonNull
    private final CallManager callManager;

    public RouteGuideManager(@NonNull CallManager callManager) {
        this.callManager = callManager;

    }

    /**
     * 填充 link 的路况信息
     *
     * @param path 路径对象
     */
    private void fillLinkRoadConditions(NaviPath path) {
        if (path == null) {
            return;
        }
        // 统一填充 link 的路况信息
        for (int i = 0; i < ListUtils.arrayLength(path.links); i++) {
            NaviLink link = ListUtils.getArrayElement(path.links, i);
            if (link == null) {
                continue;
            }
            // 从 NaviPoint 获取路况信息并设置到 NaviLink
            NaviPoint naviPoint = ListUtils.getArrayElement(path.points, link.pointIndex);
            if (naviPoint != null) {
                link.roadConditionType = naviPoint.getRoadConditionType();
            }
        }
    }

    /**
     * 根据导航模式应用路况信息
     *
     * @param path 路径对象
     * @param mode 导航模式
     */
    private void applyRoadConditionByMode(NaviPath path, NaviRouteMode mode) {
        if (path == null || path.links == null) {
            return;
        }

        // Only Driving keeps road conditions; any other mode clears them on every non-null link.
        if (mode != NaviRouteMode.Driving) {
            // 非 Driving 模式，清空所有 link 的路况
            for (int i = 0; i < path.links.length; i++) {
                if (path.links[i] != null) {
                    path.links[i].roadConditionType = null;
                }
            }
        } else {
            // Traffic info is applied to the path before fillLinkRoadConditions runs, so the copy
            // reads point conditions after applyTrafficInfo has had its turn to update them.
            NaviPathPointMapHelper.applyTrafficInfo(path, callManager.get(INaviTbt.class));
            fillLinkRoadConditions(path);
        }
    }

    @Override
    public void updateMultiPathsNaviMode() {
        // The multi-path flag simply mirrors whether the TBT engine reports ready.
        boolean isMultiPathsNaviMode = Navigator.getInstance().isTbtReady();
        // In playback mode the method does nothing. Otherwise the engine gets the flag and the
        // change is recorded with the current timestamp.
        if (!PlaybackConstants.isPlaybackFlag()) {
            callManager.get(INaviTbt.class).setMultiPathsNaviMode(isMultiPathsNaviMode);
            GatherPlayback.getInstance(NaviInit.getContext()).onSetMultiPathsNaviMode(isMultiPathsNaviMode, System.currentTimeMillis());
        }
    }

    @Override
    public void refreshRoadCondition(TraceInfo traceInfos) {
        List<NaviPath> naviPaths = callManager.get(ICommonData.class).getRoutes();
        // Null routes are skipped, and ListUtils supplies the loop bound for the route list.
        for (int i = 0; i < ListUtils.listSize(naviPaths); i++) {
            NaviPath naviPath = ListUtils.getListElement(naviPaths, i);
            if (naviPath == null) {
                continue;
            }
            updateRoadConditions(naviPath);
        }
        // The editor may be absent, so the trace info is stored only when one is registered; the
        // route refresh below happens either way.
        InternalData.InternalDataEditor internalDataEditor = callManager.get(InternalData.InternalDataEditor.class);
        if (internalDataEditor != null) {
            internalDataEditor.setPrimaryTraceInfo(traceInfos);
        }
        // 通知路况更新后刷新路线
        callManager.get(NavigationListenerImpl.class).refreshRouteForRoadConditionUpdate();
    }

    @Override
    public void updateRoadConditions(NaviPath naviPath) {
        // The route mode is read fresh on every call, so a mode change takes effect on the next
        // update of a path.
        IRoutePlanManager manager = callManager.get(IRoutePlanManager.class);
        NaviRouteMode mode = manager.getRouteMode();
        applyRoadConditionByMode(naviPath, mode);
    }
}
