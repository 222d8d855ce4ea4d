/*
 * Coordinates route calculation requests: each request is first checked against playback
 * recording, then sent either to an installed request proxy or to the network RequestManager, and
 * the result bytes are handed to the TBT engine as trace data and saved for playback. Engine
 * results come back through onRouteCalculated or onRouteCalculateError, which write paths and
 * endpoints into the shared CommonData editor and notify NavigationListenerImpl. routeRequests
 * keeps each request's options and send time by reqId, while proxyReqIds tracks the ids the proxy
 * owns until feedTraceData, onRouteRecalculateError or expiry cleanup removes them. Network
 * results reach this class only through the listener that init installs, so init must run before
 * requests are made. A route mode change resets route state and tells the listener.
 */
package com.meituan.sankuai.navisdk.routeplan;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.meituan.sankuai.map.navi.naviengine.model.CalcRouteInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.CommonData;
import com.meituan.sankuai.navisdk.api.inside.adapter.InternalData;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigationListenerImpl;
import com.meituan.sankuai.navisdk.api.inside.adapter.RequestProxyManager;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INaviRequestProxy;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IRequestProxyManager;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRequestParam;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;
import com.meituan.sankuai.navisdk.infrastructure.ICommonCallback;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.StatisticEntity;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviCallbackRaptor;
import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.playback.GatherPlayback;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.routeguide.IRouteGuideManager;
import com.meituan.sankuai.navisdk.routeplan.dataservice.INaviRouteListener;
import com.meituan.sankuai.navisdk.routeplan.dataservice.RequestManager;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.tbt.NaviPathPointMapHelper;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.tbt.model.NaviCalculateRouteData;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.tbt.model.response.NaviRouteResponse;
import com.meituan.sankuai.navisdk.utils.ConvertUtils;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.shellnavisdk.navidemo.debug.NavTimeGather;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoutePlanManager implements IRoutePlanManager {
    /**
     * Static, so it is shared by every instance: collects the ids handed to setRouteType while the
     * proxy owned them.
     */
    public static final Set<Integer> proxiedReqIds = new HashSet<>();
    private static final String LOG_TAG = RoutePlanManager.class.getSimpleName();
    @NonNull
    private final CallManager callManager;
    @NonNull
    private final RequestManager requestManager;
    /**
     * Each reqId maps to its options and the wall-clock millis when calculateRoute recorded it.
     * Entries leave on success, on failure or during expiry cleanup, and feedTraceData and
     * onRouteRecalculateError look the options up here.
     */
    @NonNull
    private final Map<Integer, Pair<NaviRouteOptions, Long>> routeRequests = new HashMap<>();
    /**
     * Request ids the proxy accepted through interceptRequest and has not answered yet.
     * setRouteType checks it and cleanExpiredRequests scans it.
     */
    @NonNull
    private final Set<Integer> proxyReqIds = new HashSet<>();
    /**
     * Starts as options built with the builder defaults. setRouteMode sets it to null when the
     * mode changes, and updateRouteOptions replaces it.
     */
    private NaviRouteOptions routeOptions = new NaviRouteOptions.Builder().build();
    private NaviRouteMode routeMode = NaviRouteMode.Driving;
    /**
     * Set by setAppInfoToTbt to whether the uuid it sent to TBT was non-empty.
     */
    private boolean uuidReady = false;

    public RoutePlanManager(@NonNull CallManager callManager) {
        this.callManager = callManager;
        // The RequestManager is built over the same CallManager, so both resolve services from one
        // registry.
        this.requestManager = new RequestManager(callManager);
    }

    /**
     * For an id the proxy owns, the id is added to proxiedReqIds and the proxy is told the request
     * failed. Any other id has its network request cancelled. The id stays in proxyReqIds and
     * routeRequests either way.
     */
    @Override
    public void setRouteType(int reqId) {
        INaviRequestProxy requestProxy = ((RequestProxyManager) callManager.get(IRequestProxyManager.class)).getRequestProxy();
        if (proxyReqIds.contains(reqId)) {
            proxiedReqIds.add(reqId);
            if (requestProxy != null) {
                requestProxy.onRequestFailed(reqId);
            }
        } else {
            requestManager.cancelRequest(reqId);
        }
    }

    @Override
    public void calculateRoute(@NonNull NaviRouteOptions options) {
        if (options == null) {
            return;
        }
        // Playback is consulted first, so a replayed request never reaches the cleanup, the
        // request map or the network.
        if (handlePlaybackRequest(options)) {
            return;
        }

        INaviRequestProxy requestProxy = ((RequestProxyManager) callManager.get(IRequestProxyManager.class)).getRequestProxy();
        // Stale proxied ids are pruned before the new one is added, so the scan never looks at the
        // request just made.
        cleanExpiredRequests();

        // Stored before dispatch so that the result callbacks can recover the options by reqId.
        routeRequests.put(options.getReqId(), new Pair<>(options, System.currentTimeMillis()));

        // The cloud flag mt_navi_force_no_proxy sends the request straight to RequestManager
        // without asking the proxy.
        if (isProxyForceDisabled()) {
            requestManager.requestRoute(options);
            return;
        }

        // A proxy that intercepts takes ownership and the id joins proxyReqIds. A missing proxy,
        // or one that declines, falls back to the network.
        if (requestProxy != null && requestProxy.interceptRequest(new NaviRequestParam(options))) {
            proxyReqIds.add(options.getReqId());
        } else {
            requestManager.requestRoute(options);
        }
    }

    // True while the request is still within the configured expiration time.
    private boolean isRequestExpired(Pair<NaviRouteOptions, Long> request) {
        // A null pair or a missing timestamp returns false, which cleanExpiredRequests treats the
        // same as an elapsed request.
        if (request == null) {
            return false;
        }
        Long timestamp = request.second;
        if (timestamp == null) {
            return false;
        }
        // Example: with an expiration time of 5000 ms, a request stored 3000 ms ago gives true and
        // one stored 6000 ms ago gives false.
        long expirationTime = callManager.get(ICommonData.class)
                .getCloudData().getBusinessConfig().mt_navi_request_expiration_time;
        return System.currentTimeMillis() - timestamp < expirationTime;
    }

    /**
     * Sends the raw response bytes to the GatherPlayback recorder that matches the server type.
     * Type 1 goes to the calc-route recorders, type 2 to onRLinkDataSuccess, and types 3 and 4 to
     * the traffic and traffic-light recorders with the current time. Other server types, and route
     * modes other than driving, walking and riding, are not recorded.
     */
    private void savePlaybackResponse(byte[] data, NaviRouteOptions options) {
        if (options == null) {
            return;
        }
        switch (options.getServerType()) {
            case 1:
                switch (options.getNaviRouteMode()) {
                    case Driving:
                    case Walking:
                    case Riding:
                        // Expects an Integer under RouteType. The cast unboxes it, so a missing
                        // key throws NullPointerException. A value of 0 is recorded through
                        // onCalcRouteSuccess and any other value through onReCalcRouteSuccess.
                        int routeType = (int) options.getKvSdkParams().get("RouteType");
                        if (routeType == 0) {
                            GatherPlayback.getInstance(NaviInit.getContext())
                                    .onCalcRouteSuccess(options, data);
                        } else {
                            GatherPlayback.getInstance(NaviInit.getContext())
                                    .onReCalcRouteSuccess(options, data);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                GatherPlayback.getInstance(NaviInit.getContext()).onRLinkDataSuccess(data);
                break;
            case 3:
                GatherPlayback.getInstance(NaviInit.getContext()).onUpdateTrafficBack2(data, System.currentTimeMillis());
                break;
            case 4:
                GatherPlayback.getInstance(NaviInit.getContext()).onUpdateTrafficLightBack2(data, System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors savePlaybackResponse for failures, with the same branching on server type and
     * RouteType. It passes the error and options instead of bytes.
     */
    private void savePlaybackError(NaviError error, NaviRouteOptions options) {
        if (options == null) {
            return;
        }
        switch (options.getServerType()) {
            case 1:
                switch (options.getNaviRouteMode()) {
                    case Driving:
                    case Walking:
                    case Riding:
                        int routeType = (int) options.getKvSdkParams().get("RouteType");
                        if (routeType == 0) {
                            GatherPlayback.getInstance(NaviInit.getContext())
                                    .onCalcRouteFailure(options, error);
                        } else {
                            GatherPlayback.getInstance(NaviInit.getContext())
                                    .onReCalcRouteFailure(options, error);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                GatherPlayback.getInstance(NaviInit.getContext()).onRLinkDataFailure(options, error);
                break;
            case 3:
                GatherPlayback.getInstance(NaviInit.getContext())
                        .onUpdateTrafficFailure2(options, error, System.currentTimeMillis());
                break;
            case 4:
                GatherPlayback.getInstance(NaviInit.getContext())
                        .onUpdateTrafficLightFailure2(options, error, System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    /**
     * Runs only when setNaviRouteMode sees a different mode. It clears route state and trace
     * infos, refreshes multi-path mode in route guidance, puts TBT in broadcast mode 2, and then
     * notifies the listener with both modes.
     */
    private void onRouteModeChanged(NaviRouteMode newMode, NaviRouteMode oldMode) {
        callManager.get(CommonData.CommonDataEditor.class).clearRouteState();
        callManager.get(InternalData.InternalDataEditor.class).clearTraceInfos();
        callManager.get(IRouteGuideManager.class).updateMultiPathsNaviMode();
        setTbtBroadcastMode();
        notifyEngineTypeChange(newMode, oldMode);
    }

    private void notifyEngineTypeChange(NaviRouteMode newMode, NaviRouteMode oldMode) {
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("engineType", "updateEngineType  oldEngineType == "
                    + oldMode + " new engineType == " + newMode);
        }
        // If no listener is registered, only the debug log is written.
        NavigationListenerImpl listener = callManager.get(NavigationListenerImpl.class);
        if (listener != null) {
            listener.onEngineTypeChange(newMode, oldMode);
        }
    }

    /**
     * Shared failure path for network and proxy results. The request entry is dropped first. The
     * error is reported with server type -1 when options are missing, and TBT receives null data
     * for the trace, except for server type 2, which skips the TBT update.
     */
    private void onRouteRequestFailed(NaviRouteOptions options, NaviError error, int reqId, int requestId, TraceInfo reqParams, boolean playback) {
        routeRequests.remove(reqId);
        int serverType = options != null ? options.getServerType() : -1;
        reportRouteCalculateError(serverType, error);
        if (serverType != 2) {
            callManager.get(INaviTbt.class).updateTraceData(reqId, requestId, null, reqParams);
        }
        savePlaybackError(error, options);
    }

    /**
     * Shared success path. It drops the request entry, writes a timing log only for server type 1,
     * hands the bytes to TBT as trace data for reqId, and then records them for playback.
     */
    private void onRouteRequestSuccess(NaviRouteOptions options, int requestId, byte[] data, int reqId, TraceInfo reqParams, boolean playback) {
        routeRequests.remove(reqId);
        if (options != null && options.getServerType() == 1) {
            LogUtils.logInfo(LOG_TAG,
                    "⭐️ time3: reqId:" + reqId + " onNetRequestSuccess " + NavTimeGather.getGatherTime());
        }
        callManager.get(INaviTbt.class).updateTraceData(reqId, requestId, data, reqParams);
        savePlaybackResponse(data, options);
    }

    // Returns true when the request is served by playback and must not go to the network.
    private boolean handlePlaybackRequest(NaviRouteOptions options) {
        if (options == null) {
            return false;
        }
        // With playback ready and tracking enabled, every request is swallowed, whatever its
        // server type.
        if (PlaybackConstants.isPlaybackReady() && PlaybackConstants.isTrackingEnabled()) {
            return true;
        }
        switch (options.getServerType()) {
            // Server types 1 and 2 return true when the current playback can serve them. Otherwise
            // the outgoing request is recorded and goes ahead; for type 1 this recording happens
            // only when RouteType is not 0. Types 3 and 4 are always recorded and never served
            // from playback.
            case 1:
                if (!PlaybackConstants.canUsePlayback(PlaybackConstants.currentPlayback)) {
                    int routeType = (int) options.getKvSdkParams().get("RouteType");
                    if (routeType != 0) {
                        GatherPlayback.getInstance(NaviInit.getContext()).onReCalcRouteStartSimple(options);
                    }
                } else {
                    return true;
                }
                break;
            case 2:
                if (PlaybackConstants.canUsePlayback(PlaybackConstants.currentPlayback)) {
                    return true;
                }
                GatherPlayback.getInstance(NaviInit.getContext()).onRLinkRequest(options);
                break;
            case 3:
                GatherPlayback.getInstance(NaviInit.getContext())
                        .onUpdateTrafficStart(System.currentTimeMillis(), options);
                break;
            case 4:
                GatherPlayback.getInstance(NaviInit.getContext())
                        .onUpdateTrafficLightStart(System.currentTimeMillis(), options);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Builds an error with the code mapped from 1, route type 0, the failed reqId and, when
     * options exist, their engine mode. It sends this through the IRoutePlanManager registered in
     * CallManager, so listeners see it the same way as an engine error.
     */
    private void reportCalculateRouteFailure(NaviRouteOptions options, int reqId) {
        NaviError error = new NaviError(ConvertUtils.mapErrorCode(1));
        CalcRouteInfo routeInfo = new CalcRouteInfo();
        routeInfo.setRouteType(0);
        routeInfo.setReqId(reqId);
        if (options != null) {
            routeInfo.setEngineMode(options.getEngineMode());
        }
        Statistic.ofString("calculateRoute:", "request calculateRoute fail")
                .logWithLevel("mtnavi_" + LOG_TAG, 2);
        callManager.get(IRoutePlanManager.class).onRouteCalculateError(error, routeInfo);
    }

    /**
     * Copies the start, the end and a new list of the way points from a path into CommonData. A
     * missing path or a missing editor leaves CommonData unchanged.
     */
    private void updateCommonDataFromPath(NaviPath path) {
        if (path == null) {
            return;
        }
        CommonData.CommonDataEditor editor = callManager.get(CommonData.CommonDataEditor.class);
        if (editor == null) {
            return;
        }
        editor.setStartNode(path.startPoint);
        editor.setEndNode(path.endPoint);
        editor.setWayPoints(new ArrayList<>(path.wayPoints));
    }

    /**
     * Same copy as updateCommonDataFromPath, called from onRouteCalculated. Unlike that method, it
     * expects the editor to be registered.
     */
    private void applyPathEndpoints(NaviPath path) {
        if (path == null) {
            return;
        }
        CommonData.CommonDataEditor editor = callManager.get(CommonData.CommonDataEditor.class);
        editor.setStartNode(path.startPoint);
        editor.setEndNode(path.endPoint);
        editor.setWayPoints(new ArrayList<>(path.wayPoints));
    }

    /**
     * Stores reqId through setPathCount. A missing editor skips the update.
     */
    private void updateRouteId(int reqId) {
        CommonData.CommonDataEditor editor = callManager.get(CommonData.CommonDataEditor.class);
        if (editor == null) {
            return;
        }
        editor.setPathCount(reqId);
    }

    @Override
    public void onRouteCalculated(List<NaviPath> naviPaths, @NonNull CalcRouteInfo calcRouteInfo) {
        if (naviPaths == null) {
            return;
        }
        // With mt_navi_req_id_compare on, a result of route type 0 whose reqId differs from the
        // current route index is logged and dropped, so it cannot replace the routes.
        if (callManager.get(ICommonData.class).getCloudData().getBusinessConfig().mt_navi_req_id_compare
                && calcRouteInfo.getRouteType() == 0) {
            if (Navigator.getInstance().getCommonData().getRouteIndex() != calcRouteInfo.getReqId()) {
                Statistic.newEntity().monitor(getClass(), "processCalculateRouteSuccess",
                        "mt_navi_cal_route_req_id_no_equal");
                Statistic.ofString("onCalculateRouteSuccess:", "error ReqId is not match")
                        .logWithLevel("mtnavi_" + LOG_TAG, 2);
                return;
            }
        }
        // Paths are stored first and then read back from CommonData, so the endpoints, session id
        // and scene tag come from the main path of what was stored.
        onRoutesUpdated(naviPaths);

        CommonData.CommonDataEditor commonData = callManager.get(CommonData.CommonDataEditor.class);
        List<NaviPath> routes = commonData.getCommonData().getRoutes();
        for (int i = 0; i < ListUtils.listSize(routes); i++) {
            NaviPath path = ListUtils.getListElement(routes, i);
            if (path != null && path.isMainNaviPath()) {
                applyPathEndpoints(path);
                commonData.setSessionId(path.destMid);
                commonData.setSceneTag(path.destEncryptedMid);
            }
        }
        // Each new result resets the start and end index, and the calc options take TBT's current
        // path strategy.
        commonData.setStartEndIndex(null);
        CalcRouteOptions options = commonData.getCommonData().getCalcRouteOptions();
        if (options != null) {
            options.setRouteType(callManager.get(INaviTbt.class).getPathStrategy());
        }

        // Listeners get both the raw paths with the normalized route type and reqId, and a
        // CalcRouteResult. Prepared is cleared last, as onRouteCalculateError also does.
        NavigationListenerImpl listener = callManager.get(NavigationListenerImpl.class);
        if (listener != null) {
            listener.onCalculateRoutePaths(routes, ConvertUtils.normalizeTurnCode(calcRouteInfo.getRouteType()), calcRouteInfo.getReqId());
            listener.onCalculateRouteSuccess(buildSuccessResult(routes, calcRouteInfo));
        }
        commonData.setPrepared(false);
    }

    /**
     * A mode change sets the stored options to null before the new mode is applied.
     * getRouteOptions then returns null until updateRouteOptions runs.
     */
    @Override
    public void setRouteMode(NaviRouteMode routeMode) {
        if (getRouteMode() != routeMode) {
            routeOptions = null;
        }
        setNaviRouteMode(routeMode);
    }

    /**
     * Reads the current paths back from TBT and pushes them through onRoutesUpdated, so CommonData
     * matches what the engine holds.
     */
    @Override
    public void stopRoutePlan() {
        onRoutesUpdated(getTbtNaviPaths());
    }

    /**
     * Listeners get the error twice: once with the normalized route type and reqId, and once as a
     * CalcRouteResult. Prepared is then cleared.
     */
    @Override
    public void onRouteCalculateError(NaviError error, @NonNull CalcRouteInfo calcRouteInfo) {
        NavigationListenerImpl listener = callManager.get(NavigationListenerImpl.class);
        if (listener != null) {
            listener.onCalculateRouteNaviError(error, ConvertUtils.normalizeTurnCode(calcRouteInfo.getRouteType()), calcRouteInfo.getReqId());
            listener.onCalculateRouteError(buildErrorResult(error, calcRouteInfo));
        }
        CommonData.CommonDataEditor commonData = callManager.get(CommonData.CommonDataEditor.class);
        commonData.setPrepared(false);
    }

    /**
     * Options must be non-null, because their mode is read at once. A different mode then triggers
     * onRouteModeChanged.
     */
    @Override
    public void updateRouteOptions(NaviRouteOptions options) {
        routeOptions = options;
        setNaviRouteMode(options.getNaviRouteMode());
    }

    @Override
    public void init() {
        requestManager.init();
        setRouteListener(new INaviRouteListener() {
            @Override
            public void onRouteFailure(int requestId, NaviError error, NaviRouteOptions routeOptions, int traceId, TraceInfo traceInfo) {
                // Missing options give reqId 0, and traceId is passed in the requestId slot of
                // onRouteRequestFailed.
                int reqId = routeOptions != null ? routeOptions.getReqId() : 0;
                onRouteRequestFailed(routeOptions, error, reqId, traceId, traceInfo, false);
            }

            @Override
            public void onRouteSuccess(int requestId, Response<NaviRouteResponse> response, NaviRouteOptions routeOptions, TraceInfo traceInfo) {
                // Only a response with a body and non-null data counts as success. Its HTTP code
                // is passed as the requestId.
                if (response != null && response.body() != null && response.body().data != null) {
                    int reqId = routeOptions != null ? routeOptions.getReqId() : 0;
                    onRouteRequestSuccess(routeOptions, response.code(), response.body().data, reqId, traceInfo, false);
                } else {
                    // Any other response is reported as error 11102, with code -1 when the
                    // response itself is null. It is then handled as a failure, with that code in
                    // the traceId slot.
                    int code = response == null ? -1 : response.code();
                    if (routeOptions != null) {
                        NaviCallbackRaptor.reportCalculateRouteFailure(11102, routeOptions.getRouteType(), routeOptions.getEngineMode(), code);
                    } else {
                        NaviCallbackRaptor.reportCalculateRouteFailure(11102, -1, -1, code);
                    }
                    onRouteFailure(requestId, new NaviError(11102), routeOptions, code, traceInfo);
                }
            }
        });
        // App info is sent at once, possibly without a uuid, and sent again when the asynchronous
        // uuid arrives.
        setAppInfoToTbt();
        callManager.get(InitManager.class).getUuidAsync(new ICommonCallback<String, Void>() {
            @Override
            public Void convert(String uuid) {
                setAppInfoToTbt();
                return null;
            }
        });
    }

    /**
     * Returns without sending anything when InitManager or its InfoProvider is missing. The map
     * carries fixed env and os values plus user, app, version and flow-source data, with the app
     * id turned into a string.
     */
    private void setAppInfoToTbt() {
        InitManager initManager = callManager.get(InitManager.class);
        if (initManager == null) {
            return;
        }
        InfoProvider infoProvider = initManager.getInfoProvider();
        if (infoProvider == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("env", "service");
        params.put("userid", infoProvider.getUserId());
        params.put("appinfo", infoProvider.getAppInfo());
        params.put("appid", String.valueOf(infoProvider.getAppId()));
        params.put("appversion", infoProvider.getAppVersion());
        String uuid = initManager.getUuid();
        params.put("uuid", uuid);
        uuidReady = !TextUtils.isEmpty(uuid);
        params.put("naviversion", infoProvider.getNaviVersion());
        params.put("flowsource", infoProvider.getFlowSource());
        params.put("os", "Android");
        callManager.get(INaviTbt.class).setAppInfo(params);
    }

    /**
     * The reqId goes into the status field and the normalized route type into the source type.
     */
    private CalcRouteResult buildErrorResult(NaviError error, CalcRouteInfo calcRouteInfo) {
        CalcRouteResult result = new CalcRouteResult();
        result.setError(error);
        result.setSourceType(ConvertUtils.normalizeTurnCode(calcRouteInfo.getRouteType()));
        result.setStatus(calcRouteInfo.getReqId());
        return result;
    }

    @NonNull
    private CalcRouteResult buildSuccessResult(List<NaviPath> paths, @NonNull CalcRouteInfo calcRouteInfo) {
        CalcRouteResult result = new CalcRouteResult();
        result.setPaths(paths);
        result.setSourceType(ConvertUtils.normalizeTurnCode(calcRouteInfo.getRouteType()));
        result.setStatus(calcRouteInfo.getReqId());
        result.setTraceInfo(ConvertUtils.toApiClassTraceInfo(calcRouteInfo.getTraceInfo()));
        return result;
    }

    @Override
    public void onRoutesUpdated(List<NaviPath> naviPaths) {
        // The debug block logs each path's id and priority before the null check, so a null list
        // logs only the two banner lines.
        if (NaviLog.isLogEnabled()) {
            ICommonData commonData = Navigator.getInstance().getCommonData();
            NaviLog.debugWithTag("NAVI_PATH", "************* " + (commonData.isNavigating() ? "导航中" : "规划中") + " 去tbt拿最新路线 开始*************");
            for (int i = 0; i < ListUtils.listSize(naviPaths); i++) {
                NaviPath path = ListUtils.getListElement(naviPaths, i);
                if (path != null) {
                    NaviLog.debugWithTag("NAVI_PATH", "tbt-requestData - id : " + path.pathID + " priority : " + path.priority);
                }
            }
            NaviLog.debugWithTag("NAVI_PATH", "************* " + (!commonData.isNavigating() ? "规划中" : "导航中") + " 去tbt拿最新路线 结束*************\n");
        }
        if (naviPaths == null) {
            return;
        }
        // Paths are logged as a JSON id list, and traffic info from TBT is applied. Every main
        // path's endpoints go to CommonData, and the processed list replaces the stored paths.
        Statistic.ofString("naviPaths:", buildPathIdsJson(naviPaths)).logWithLevel("mtnavi_" + LOG_TAG, 2);
        List<NaviPath> finalPaths = applyTrafficInfo(naviPaths);
        for (NaviPath path : finalPaths) {
            if (path.isMainNaviPath()) {
                updateCommonDataFromPath(path);
            }
        }
        callManager.get(CommonData.CommonDataEditor.class).setNaviPaths(finalPaths);
    }

    /**
     * Example: paths with ids 7 and 9 give {"size":2,"ids":[7,9]}, and an empty list gives an
     * empty string. Ids are appended as they are, without quotes.
     */
    private static String buildPathIdsJson(List<NaviPath> paths) {
        if (paths.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("{\"size\":");
        builder.append(paths.size());
        builder.append(",\"ids\":[");
        for (int i = 0; i < paths.size(); i++) {
            builder.append(paths.get(i).pathID);
            if (i != paths.size() - 1) {
                builder.append(",");
            }
        }
        builder.append("]}");
        return builder.toString();
    }

    @Override
    public int processCalculateRouteData(@NonNull NaviCalculateRouteData param, int callbackId) {
        // callbackId picks how the route is produced. 1 feeds a ready PathInfo and network result,
        // 2 calculates from the route nodes, destination and pass points in the current mode, and
        // 3 calculates from a single start. Each branch stores the returned id and reports it when
        // negative. An unknown callbackId returns -1 and does neither.
        switch (callbackId) {
            case 1:
                int reqId = setRouteData(param.getPathInfo(), param.getNetworkResult());
                updateRouteId(reqId);
                reportCalcRouteFailure(param.getRouteOptions(), reqId);
                return reqId;
            case 2:
                NaviRouteMode mode = callManager.get(IRoutePlanManager.class).getRouteMode();
                List<NaviRouteNode> wayPoints = param.getRouteNodes();
                NaviRouteNode end = param.getDestinationNode();
                List<NaviRouteNode> passPoints = param.getPassNodes();
                NaviRouteOptions routeOptions = param.getRouteOptions();
                reqId = callManager.get(INaviTbt.class).calculateRouteWithPassPoints(NaviRouteMode.getIndex(mode),
                        ConvertUtils.toModelNaviPointArray(wayPoints), ConvertUtils.toModelNaviPoint(end),
                        ConvertUtils.toModelNaviPointArray(passPoints), routeOptions);
                updateRouteId(reqId);
                reportCalcRouteFailure(routeOptions, reqId);
                return reqId;
            case 3:
                // Case 3 takes the last route node as the start: for nodes A, B, C the start is C.
                // An empty or null list is logged and a null start is sent.
                com.meituan.sankuai.map.navi.naviengine.model.NaviPoint start;
                List<NaviRouteNode> list = param.getRouteNodes();
                if (list == null || list.isEmpty()) {
                    start = null;
                    Statistic.ofString("calculateRoute:", "NaviPoint start is null")
                            .logWithLevel("mtnavi_" + LOG_TAG, 2);
                } else {
                    start = ConvertUtils.toModelNaviPoint(list.get(list.size() - 1));
                }
                end = param.getDestinationNode();
                list = param.getPassNodes();
                routeOptions = param.getRouteOptions();
                int pathId = callManager.get(INaviTbt.class).calculateRouteWithOptions(start,
                        ConvertUtils.toModelNaviPoint(end), ConvertUtils.toModelNaviPointArray(list), routeOptions);
                updateRouteId(pathId);
                reportCalcRouteFailure(routeOptions, pathId);
                return pathId;
            default:
                Statistic.ofString("calculateRoute:", "error apiType is not match")
                        .logWithLevel("mtnavi_" + LOG_TAG, 2);
                return -1;
        }
    }

    /**
     * Reports only when not navigating, when reqId is negative and when
     * mt_navi_calcu_route_invoke_fail_call_back is on. For example, a reqId of -1 during planning
     * with the flag on produces one error callback.
     */
    private void reportCalcRouteFailure(NaviRouteOptions options, int reqId) {
        if (Navigator.getInstance().getCommonData().isNavigating()) {
            return;
        }
        if (reqId < 0) {
            if (Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_calcu_route_invoke_fail_call_back) {
                reportCalculateRouteFailure(options, reqId);
            }
        }
    }

    /**
     * Works on a copy because proxyReqIds is changed inside the loop. A proxied id is dropped when
     * isRequestExpired returns false for it, which means its elapsed time has reached the
     * expiration time or its entry or timestamp is missing. A null-error report is made only when
     * an entry existed.
     */
    private void cleanExpiredRequests() {
        if (proxyReqIds.isEmpty()) {
            return;
        }
        Set<Integer> currentReqIds = new HashSet<>(proxyReqIds);
        for (Integer reqId : currentReqIds) {
            Pair<NaviRouteOptions, Long> request;
            if (reqId != null && !isRequestExpired(request = routeRequests.get(reqId))) {
                proxyReqIds.remove(reqId);
                request = routeRequests.remove(reqId);
                if (request != null) {
                    int serverType = request.first != null ? request.first.getServerType() : -1;
                    reportRouteCalculateError(serverType, null);
                }
            }
        }
    }

    /**
     * Delivers data the proxy obtained. The id leaves proxyReqIds, its options are found in
     * routeRequests, and the shared success path runs, which also removes the entry.
     */
    @Override
    public void feedTraceData(int requestId, byte[] data, int reqId, TraceInfo reqParams) {
        proxyReqIds.remove(reqId);
        Pair<NaviRouteOptions, Long> request = routeRequests.get(reqId);
        NaviRouteOptions options = request != null ? request.first : null;
        onRouteRequestSuccess(options, requestId, data, reqId, reqParams, true);
    }

    /**
     * Proxy counterpart of a network failure, using the same lookup as feedTraceData.
     */
    @Override
    public void onRouteRecalculateError(NaviError error, int reqId, int requestId, TraceInfo reqParams) {
        proxyReqIds.remove(reqId);
        Pair<NaviRouteOptions, Long> request = routeRequests.get(reqId);
        NaviRouteOptions options = request != null ? request.first : null;
        onRouteRequestFailed(options, error, reqId, requestId, reqParams, true);
    }

    @Override
    public int setRouteData(PathInfo pathInfo, NetworkResult networkResult) {
        // Response statistics are gathered inside a try, so missing trace info or data only adds a
        // monitor entry and the route data still reaches TBT.
        StatisticEntity entity = Statistic.ofString("pathInfo", GsonUtil.toJson(pathInfo));
        try {
            entity.putString("res_trace", networkResult.getTraceInfo().getTraceId())
                    .putInt("res_length", networkResult.getData().length());
        } catch (Exception e) {
            Statistic.newEntity().monitor(getClass(), "setRouteData", e.getMessage());
        }
        entity.logAndPersist("RoutePlanManager#setRouteData", 2);
        // The id that TBT returns is logged, recorded for playback and returned to
        // processCalculateRouteData.
        int reqId = callManager.get(INaviTbt.class).setRouteData(pathInfo, networkResult);
        Statistic.ofInt("ReqId", reqId).logWithLevel("mtnavi_" + LOG_TAG, 2);
        GatherPlayback.getInstance(NaviInit.getContext()).onSetRouteResult(pathInfo, networkResult, reqId);
        return reqId;
    }

    private void setRouteListener(INaviRouteListener listener) {
        requestManager.setRouteListener(listener);
    }

    private List<NaviPath> getTbtNaviPaths() {
        return ConvertUtils.convertPaths(callManager.get(INaviTbt.class).getNaviPath());
    }

    private void setTbtBroadcastMode() {
        INaviTbt tbt = callManager.get(INaviTbt.class);
        if (tbt != null) {
            tbt.setBroadcastMode(2);
        }
    }

    /**
     * Delegates to NaviPathPointMapHelper with the TBT engine. The list it returns is the one
     * onRoutesUpdated stores.
     */
    private List<NaviPath> applyTrafficInfo(List<NaviPath> paths) {
        return NaviPathPointMapHelper.applyTrafficInfoToAll(paths, callManager.get(INaviTbt.class));
    }

    /**
     * Read from the cloud business config on every call, so a config change takes effect on the
     * next request.
     */
    private boolean isProxyForceDisabled() {
        return callManager.get(ICommonData.class).getCloudData().getBusinessConfig().mt_navi_force_no_proxy;
    }

    /**
     * Clears the stored paths in CommonData without touching TBT or pending requests.
     */
    @Override
    public void restartRoutePlan() {
        callManager.get(CommonData.CommonDataEditor.class).setNaviPaths(null);
    }

    @Override
    public NaviRouteOptions getRouteOptions() {
        return routeOptions;
    }

    @Override
    public NaviRouteMode getRouteMode() {
        return routeMode;
    }

    /**
     * The new mode is stored before onRouteModeChanged runs, so code reached from it sees the new
     * mode. The statistic is persisted even when the mode is unchanged.
     */
    private void setNaviRouteMode(NaviRouteMode newMode) {
        NaviRouteMode oldMode = routeMode;
        routeMode = newMode;
        if (newMode != oldMode) {
            onRouteModeChanged(newMode, oldMode);
        }
        Statistic.ofString("updateNaviRouteMode", "mode:" + newMode)
                .logAndPersist("Navigator#updateNaviRouteMode", 2);
    }

    /**
     * Builds one route_calculate_error entry with the device uuid and the current and next route
     * node coordinates when present. It adds the server type, and the error code and message only
     * when an error is given; cleanExpiredRequests passes none.
     */
    private void reportRouteCalculateError(int serverType, NaviError error) {
        StatisticEntity entity = Statistic.ofString("uuid", DeviceInfoUtil.getUuid(callManager.get(InitManager.class).getContext()));
        if (callManager.get(ICommonData.class).getCurrentRouteNode() != null) {
            NaviPoint currentRouteNode = callManager.get(ICommonData.class).getCurrentRouteNode();
            if (currentRouteNode != null) {
                entity.putString("start", currentRouteNode.toStringLatLng());
            }
        }
        if (callManager.get(ICommonData.class).getNextRouteNode() != null) {
            entity.putString("end", callManager.get(ICommonData.class).getNextRouteNode().toStringLatLng());
        }
        entity.putInt("type", serverType);
        if (error != null) {
            entity.putInt("code", error.errorCode);
            entity.putString("message", error.message);
        }
        entity.logEntry("route_calculate_error");
    }
}
