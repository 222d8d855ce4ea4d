/*
 * Fans navigation-engine callbacks out to every INavigationListener registered through
 * addNavigationListener, iterating a copy-on-write list so listeners can be added or removed from
 * any thread while events are being delivered. Route-calculation callbacks take a separate path:
 * they are handed to a CalculateRouteListenerImpl, which holds the same navigation listeners plus
 * any added through addCalculateRouteListener. Calculation success or error is also mirrored to an
 * optional shadow listener. A few events update static holders before dispatch, hover-window info
 * and icon markers, so code reading those holders sees the new value during the callbacks.
 * Starting and stopping navigation also update NavigationListenerRaptor after all listeners have
 * run.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTagInfo;
import com.meituan.sankuai.map.navi.naviengine.model.EntranceAndExitInfo;
import com.meituan.sankuai.map.navi.naviengine.model.HoverWindowInfo;
import com.meituan.sankuai.map.navi.naviengine.model.RoadNameBubble;
import com.meituan.sankuai.map.navi.naviengine.model.SuggestChangePathReason;
import com.meituan.sankuai.navisdk.api.inside.adapter.cache.NaviIconMarkerDataHolder;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICalculateRouteListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigationListener;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviCross;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.api.inside.model.NaviIconMarkerInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossInfo;
import com.meituan.sankuai.navisdk.api.inside.model.TrafficCongestionInfo;
import com.meituan.sankuai.navisdk.api.inside.model.TrafficLightCountdownInfo;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NavigationListenerRaptor;
import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.api.ShadowNaviCalculateRouteListener;
import com.meituan.sankuai.navisdk.tbt.model.NaviCameraInfoEntity;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviLaneInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.NaviResultData;
import com.meituan.sankuai.navisdk.tbt.model.NaviTts;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NavigationListenerImpl implements INavigationListener {
    private static final String TAG = "NavigationListenerImpl";
    /**
     * Optional mirror for calculation success and error; null until setShadowRouteListener is
     * called, and those two callbacks skip it while it is null.
     */
    private ShadowNaviCalculateRouteListener shadowRouteListener = null;
    /**
     * Copy-on-write, so each dispatch loop walks a snapshot: a listener that registers or
     * unregisters itself inside a callback does not disturb the loop in progress and causes no
     * ConcurrentModificationException; the change applies from the next event.
     */
    private final CopyOnWriteArrayList<INavigationListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Owns the route-calculation fan-out; built in the constructor and kept in step with listeners
     * by the add, remove and clear methods.
     */
    private final CalculateRouteListenerImpl calculateRouteListener;
    /**
     * Only passed on to calculateRouteListener at construction.
     */
    @NonNull
    private final CallManager callManager;
    /**
     * Route source of the calculation in progress, set before its start is dispatched.
     */
    private volatile int routeType;

    /**
     * Each instance gets its own CalculateRouteListenerImpl, so calculation listeners are not
     * shared between instances.
     */
    public NavigationListenerImpl(@NonNull CallManager callManager) {
        this.callManager = callManager;
        this.calculateRouteListener = new CalculateRouteListenerImpl(callManager);
    }

    /**
     * Registers a listener for the navigation events and, through calculateRouteListener, for the
     * route-calculation events. A null or already-registered listener is rejected: a monitor event
     * is recorded and neither list changes, so a listener added twice still receives each event
     * once.
     */
    public void addNavigationListener(INavigationListener navigationListener) {
        if (navigationListener == null || listeners.contains(navigationListener)) {
            Statistic.newEntity().monitor(this.getClass(), "addNavigationListener", "navigationListener == null");
            return;
        }
        listeners.add(navigationListener);
        calculateRouteListener.addListener(navigationListener);
    }

    /**
     * Empties this list and has calculateRouteListener clear its own in the same call, keeping the
     * two registrations in step.
     */
    public void clearNavigationListeners() {
        listeners.clear();
        calculateRouteListener.clearListeners();
    }

    @Override
    public void hideCross() {
        // Events are delivered synchronously on the caller's thread in registration order; a
        // listener that throws stops delivery to the listeners after it.
        for (INavigationListener listener : listeners) {
            listener.hideCross();
        }
    }

    @Override
    public void hideVectorCross() {
        for (INavigationListener listener : listeners) {
            listener.hideVectorCross();
        }
    }

    /**
     * Removes from both lists; on this list a listener that was never added is simply not found
     * and nothing changes.
     */
    public void removeNavigationListener(INavigationListener navigationListener) {
        listeners.remove(navigationListener);
        calculateRouteListener.removeListener(navigationListener);
    }

    @Override
    public void onArrive() {
        for (INavigationListener listener : listeners) {
            listener.onArrive();
        }
    }

    @Override
    public void onArrivedWayPoint(int viaIndex) {
        for (INavigationListener listener : listeners) {
            listener.onArrivedWayPoint(viaIndex);
        }
    }

    @Override
    public void onBackupRoadDiffInfo(String routeId, BackupRouteDiffTagInfo[] backupRouteDiffTagInfos) {
        for (INavigationListener listener : listeners) {
            listener.onBackupRoadDiffInfo(routeId, backupRouteDiffTagInfos);
        }
    }

    @Override
    public void onCalculateRouteError(@NonNull final CalcRouteResult calcRouteResult) {
        // Inner calculation listeners are notified first, then the shadow listener, which receives
        // the same result flattened into source type, status and an ApiClass.NaviError copy of the
        // error code and message.
        calculateRouteListener.onCalculateRouteError(calcRouteResult);
        // Read once into a local so the null check and the call use the same reference even if
        // setShadowRouteListener runs concurrently.
        ShadowNaviCalculateRouteListener shadowNaviCalculateRouteListener= shadowRouteListener;
        if (shadowNaviCalculateRouteListener != null) {
            // Requires calcRouteResult.getError() to be non-null whenever a shadow listener is
            // set, since both of its fields are read here.
            shadowNaviCalculateRouteListener.onCalculateRouteError(calcRouteResult.getSourceType(),
                    calcRouteResult.getStatus(),
                    new ApiClass.NaviError(calcRouteResult.getError().errorCode,
                            calcRouteResult.getError().message));
        }
    }

    @Override
    public void onCalculateRouteSuccess(@NonNull final CalcRouteResult calcRouteResult) {
        // Debug hook: when NavigateDebugger.debugFlags is positive and the source type is 0,
        // delivery to the inner listeners is postponed by debugFlags milliseconds, so a value of
        // 1500 delays it by 1.5 s. new Handler() binds to the calling thread's Looper, so this
        // branch needs a thread that has one, and the delayed call runs on that thread.
        if (NavigateDebugger.debugFlags > 0 && calcRouteResult.getSourceType() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    calculateRouteListener.onCalculateRouteSuccess(calcRouteResult);
                }
            }, NavigateDebugger.debugFlags);
        } else {
            calculateRouteListener.onCalculateRouteSuccess(calcRouteResult);
        }
        // The shadow listener is never delayed, so in the debug branch it hears of success before
        // the inner listeners do.
        ShadowNaviCalculateRouteListener shadowNaviCalculateRouteListener= shadowRouteListener;
        if (shadowNaviCalculateRouteListener != null) {
            shadowNaviCalculateRouteListener.onCalculateRouteSuccess(calcRouteResult.getSourceType(),
                    calcRouteResult.getStatus());
        }
    }

    @Override
    public void onCameraInfo(NaviCameraInfoEntity cameraInfos) {
        for (INavigationListener listener : listeners) {
            listener.onCameraInfo(cameraInfos);
        }
    }

    @Override
    public void onDayNightChange(int state) {
        for (INavigationListener listener : listeners) {
            listener.onDayNightChange(state);
        }
    }

    @Override
    public void onDriveReport(NaviResultData driveReport) {
        for (INavigationListener listener : listeners) {
            listener.onDriveReport(driveReport);
        }
    }

    @Override
    public void onEngineTypeChange(NaviRouteMode fromMode, NaviRouteMode toMode) {
        for (INavigationListener listener : listeners) {
            listener.onEngineTypeChange(fromMode, toMode);
        }
    }

    @Override
    public void onHideLane() {
        for (INavigationListener listener : listeners) {
            listener.onHideLane();
        }
    }

    @Override
    public void onHoverWindowInfo(HoverWindowInfo hoverWindowInfo) {
        // Stored before dispatch so listeners that read HoverWindowInfoDataHolder during the
        // callback see this value; onStopNavi resets it.
        HoverWindowInfoDataHolder.setHoverWindowInfo(hoverWindowInfo);
        for (INavigationListener listener : listeners) {
            listener.onHoverWindowInfo(hoverWindowInfo);
        }
    }

    @Override
    public void onIconMarkerInfo(List<NaviIconMarkerInfo> list) {
        // The list reference itself goes into the static holder and is handed to every listener,
        // so the holder and all listeners share one list object.
        NaviIconMarkerDataHolder.iconMarkerInfos = list;
        for (INavigationListener listener: listeners) {
            listener.onIconMarkerInfo(list);
        }
    }

    @Override
    public void onLocationChanged(NaviLocation naviLocation) {
        for (INavigationListener listener : listeners) {
            listener.onLocationChanged(naviLocation);
        }
    }

    @Override
    public void onLog(String info) {
        for (INavigationListener listener : listeners) {
            listener.onLog(info);
        }
    }

    @Override
    public void onNaviInfo(NaviInfo naviInfo) {
        for (INavigationListener listener : listeners) {
            listener.onNaviInfo(naviInfo);
        }
    }

    @Override
    public void onRoadNameBubble(RoadNameBubble[] roadNameBubbles) {
        for (INavigationListener listener : listeners) {
            listener.onRoadNameBubble(roadNameBubbles);
        }
    }

    @Override
    public void onRoadSpeedLimit(int speedLimit) {
        for (INavigationListener listener : listeners) {
            listener.onRoadSpeedLimit(speedLimit);
        }
    }

    @Override
    public void onShowLane(NaviLaneInfo naviLaneInfo) {
        for (INavigationListener listener : listeners) {
            listener.onShowLane(naviLaneInfo);
        }
    }

    @Override
    public void onShowRecommendedRoute(BackupRouteDiffTagInfo backupRouteDiffTagInfo) {
        for (INavigationListener listener : listeners) {
            listener.onShowRecommendedRoute(backupRouteDiffTagInfo);
        }
    }

    @Override
    public void onStartNavi(boolean isDemo) {
        for (INavigationListener listener : listeners) {
            listener.onStartNavi(isDemo);
        }

        // Runs only after every listener has handled the start, and is skipped if one of them
        // throws.
        NavigationListenerRaptor.setOperating(false);
    }

    /**
     * 停止导航：重置悬浮窗信息，回调 listeners#onStopNavi(boolean)，并上报操作状态
     */
    @Override
    public void onStopNavi(boolean immediately) {
        HoverWindowInfoDataHolder.reset();
        for (INavigationListener listener : listeners) {
            listener.onStopNavi(immediately);
        }

        NavigationListenerRaptor.reportOperateStatus();
    }

    @Override
    public void onSuggestChangePath(long from, long to, SuggestChangePathReason suggestChangePathReason) {
        for (INavigationListener listener : listeners) {
            listener.onSuggestChangePath(from, to, suggestChangePathReason);
        }
    }

    @Override
    public void onTts(@Nullable NaviTts naviTts) {
        for (INavigationListener listener : listeners) {
            listener.onTts(naviTts);
        }
    }

    @Override
    public void onUpdateCrossImageProgressInfo(int type, NaviVectorCrossGuideInfo info) {
        for (INavigationListener listener : listeners) {
            listener.onUpdateCrossImageProgressInfo(type, info);
        }
    }

    @Override
    public void onUpdateCurrentRoute(String routeId, boolean isReRouted) {
        for (INavigationListener listener : listeners) {
            listener.onUpdateCurrentRoute(routeId, isReRouted);
        }
    }

    @Override
    public void onUpdateEntranceAndExitInfo(EntranceAndExitInfo oldInfo, EntranceAndExitInfo newInfo) {
        for (INavigationListener listener : listeners) {
            listener.onUpdateEntranceAndExitInfo(oldInfo, newInfo);
        }
    }

    @Override
    public void onUpdateGpsSignalStrength(int signalStrength) {
        for (INavigationListener listener : listeners) {
            listener.onUpdateGpsSignalStrength(signalStrength);
        }
    }

    @Override
    public void onUpdateTrafficCongestionInfo(TrafficCongestionInfo trafficCongestionInfos) {
        for (INavigationListener listener : listeners) {
            listener.onUpdateTrafficCongestionInfo(trafficCongestionInfos);
        }
    }

    @Override
    public void onUpdateTrafficLightCountdown(List<TrafficLightCountdownInfo> list) {
        for (INavigationListener listener: listeners){
            listener.onUpdateTrafficLightCountdown(list);
        }
    }

    @Override
    public void refreshRouteForRoadConditionUpdate() {
        for (INavigationListener listener : listeners) {
            listener.refreshRouteForRoadConditionUpdate();
        }
    }

    @Override
    public void showCross(NaviCross naviCross, NaviVectorCrossGuideInfo naviVectorCrossGuideInfo) {
        for (INavigationListener listener : listeners) {
            listener.showCross(naviCross, naviVectorCrossGuideInfo);
        }
    }

    @Override
    public void showVectorCross(NaviVectorCrossInfo naviVectorCrossInfo,
                                NaviVectorCrossGuideInfo naviVectorCrossGuideInfo) {
        for (INavigationListener listener : listeners) {
            listener.showVectorCross(naviVectorCrossInfo, naviVectorCrossGuideInfo);
        }
    }

    @Override
    public void onRouteCalculateCode(int resultMsg) {
        // This callback and the other route-calculation callbacks below go only to
        // calculateRouteListener; navigation listeners receive them because addNavigationListener
        // registered them there too.
        calculateRouteListener.onRouteCalculateCode(resultMsg);
    }

    @Override
    public void onCalculateRouteNaviError(NaviError naviError, int routeId, int errorCode) {
        calculateRouteListener.onCalculateRouteNaviError(naviError, routeId, errorCode);
    }

    @Override
    public void onCalculateRoutePaths(List<NaviPath> paths, int routeId, int path) {
        calculateRouteListener.onCalculateRoutePaths(paths, routeId, path);
    }

    /**
     * routeType is volatile, so a value set on one thread is visible to getRouteType on another;
     * this class only stores and returns it.
     */
    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public int getRouteType() {
        return routeType;
    }

    @Override
    public void onCalculateRouteStart(int routeId, int type) {
        calculateRouteListener.onCalculateRouteStart(routeId, type);
    }

    /**
     * Listeners added here receive only route-calculation callbacks, not the navigation events
     * sent through listeners; null and duplicate handling is left to calculateRouteListener.
     */
    public void addCalculateRouteListener(ICalculateRouteListener calculateRouteListener) {
        this.calculateRouteListener.addListener(calculateRouteListener);
    }

    public void removeCalculateRouteListener(ICalculateRouteListener calculateRouteListener) {
        this.calculateRouteListener.removeListener(calculateRouteListener);
    }

    /**
     * Passing null turns off mirroring of calculation success and error; the next such callback
     * reads the new value.
     */
    public void setShadowRouteListener(ShadowNaviCalculateRouteListener shadowRouteListener) {
        this.shadowRouteListener = shadowRouteListener;
    }

}
