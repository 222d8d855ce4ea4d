/*
 * Turns navigation engine callbacks into business-layer events. Each handler logs or reports the
 * engine data, converts engine models to SDK models through ConvertUtils, caches state through the
 * CommonData and InternalData editors, and forwards the result to a listener or manager. Every
 * collaborator is looked up in the shared CallManager at call time and is never kept in a field,
 * so registrations may change between callbacks. Handlers that null-check a looked-up collaborator
 * skip only that step. Engine coordinate indexes are translated into point indexes of the current
 * SDK path through NaviPathPointMapHelper, so index-based callbacks rely on ICommonData's current
 * path being the route the engine is guiding on.
 */
package com.meituan.sankuai.navisdk.tbt;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.NaviObserver;
import com.meituan.sankuai.map.navi.naviengine.log.Logger;
import com.meituan.sankuai.map.navi.naviengine.model.AutoMapZoom;
import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTagInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CalcRouteInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CrossGuideInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CrossImageInfo;
import com.meituan.sankuai.map.navi.naviengine.model.CurMarkerInfo;
import com.meituan.sankuai.map.navi.naviengine.model.EntranceAndExitInfo;
import com.meituan.sankuai.map.navi.naviengine.model.GuidanceInfo;
import com.meituan.sankuai.map.navi.naviengine.model.HoverWindowInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocParaRoadsInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviCameraInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviLaneInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviLatLng;
import com.meituan.sankuai.map.navi.naviengine.model.NaviNetworkRequest;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPath;
import com.meituan.sankuai.map.navi.naviengine.model.NaviStatisticsInfo;
import com.meituan.sankuai.map.navi.naviengine.model.PathMatchInfo;
import com.meituan.sankuai.map.navi.naviengine.model.RoadNameBubble;
import com.meituan.sankuai.map.navi.naviengine.model.SuggestChangePathReason;
import com.meituan.sankuai.map.navi.naviengine.model.TraceInfo;
import com.meituan.sankuai.map.navi.naviengine.model.TrafficCongestionInfo;
import com.meituan.sankuai.map.navi.naviengine.model.TrafficLightCountdownInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectEndInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectStartInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyEvent;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyLightCountdown;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyWarning;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.CommonData;
import com.meituan.sankuai.navisdk.api.inside.adapter.InternalData;
import com.meituan.sankuai.navisdk.api.inside.adapter.NaviSafetyListenerImpl;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigationListenerImpl;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigatorInternal;
import com.meituan.sankuai.navisdk.api.inside.adapter.ParallelRoadListenerImpl;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebuggerListener;
import com.meituan.sankuai.navisdk.api.inside.model.NaviArrowStartEndIndex;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.api.inside.model.NaviIconMarkerInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviParallelRoadStatus;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.NaviStartEndIndex;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviWayPoint;
import com.meituan.sankuai.navisdk.cross.NaviCrossWorker;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.ErrorStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.AutoZoomRaptor;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviCallbackRaptor;
import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.location.frequency.LocationFrequencyManager;
import com.meituan.sankuai.navisdk.routeguide.IRouteGuideManager;
import com.meituan.sankuai.navisdk.routeplan.IRoutePlanManager;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.tbt.model.CameraInfo;
import com.meituan.sankuai.navisdk.tbt.model.LevelGuideModel;
import com.meituan.sankuai.navisdk.tbt.model.LocMatchInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviCameraInfoEntity;
import com.meituan.sankuai.navisdk.tbt.model.NaviResultData;
import com.meituan.sankuai.navisdk.tbt.model.NaviTts;
import com.meituan.sankuai.navisdk.tbt.model.SingleCameraInfo;
import com.meituan.sankuai.navisdk.tts.MTAudioController;
import com.meituan.sankuai.navisdk.tts.TtsManager;
import com.meituan.sankuai.navisdk.uploadloc.CrossroadUploadManager;
import com.meituan.sankuai.navisdk.utils.ConvertUtils;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.shellnavisdk.navidemo.debug.NavTimeGather;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导航回调实现（引擎回调 -> 业务层回调）
 */
public class NaviCallback implements NaviObserver {

    /**
     * Log tag, used as a prefix in Logan messages and as a suffix of the persisted "tbt_callback_"
     * log keys.
     */
    public static final String TAG = "NaviCallback";

    /**
     * Registry that every listener, manager and data editor is fetched from on each callback; it
     * is assigned once in the constructor and never replaced.
     */
    @NonNull
    private final CallManager callManager;

    /**
     * Only stores the registry and looks nothing up, so collaborators just need to be registered
     * before the engine delivers callbacks.
     */
    public NaviCallback(@NonNull final CallManager callManager) {
        this.callManager = callManager;
    }

    /**
     * 获取道路数据来源
     * @param naviPaths
     * @return
     */
    private String getRouteDataSource(NaviPath[] naviPaths){
        // Returns the route source of the first path whose priority is 1, as a decimal string.
        // Example: paths with priorities [0, 1] where the second has source 3 give "3". A null
        // array, an empty array or no priority-1 path give an empty string. The value is used only
        // as a log field in onPathsUpdated.
        if(naviPaths == null) return "";
        for (NaviPath path: naviPaths) {
            if(path.getPriority() == 1){
                return Integer.toString(path.getRouteSource());
            }
        }
        return "";
    }

    /**
     * No-op: reroute, progress, navigation start and navigation stop notifications from the engine
     * produce no business-layer callback in this class.
     */
    @Override
    public void onReroute() {
    }

    @Override
    public void onProgressUpdate(int progress) {
    }

    @Override
    public void onSoundPlayed(String routeId, boolean status, int routeSwitchType) {
        // The engine's sound-played event is logged and forwarded as onUpdateCurrentRoute, passing
        // the route id and status straight through.
        Statistic.ofInt("routeSwitchType", routeSwitchType).putString("routeID", routeId).putString("status", String.valueOf(status))
                .logWithLevel("tbt_callback#onUpdateCurrentRoute", 2);
        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onUpdateCurrentRoute(routeId, status);
            // The ocean event fires only when routeSwitchType is 0 and a listener is registered,
            // because this check sits inside the listener branch.
            if (0 == routeSwitchType) {
                NaviOceanStatistic.sendOcean("b_ditu_k463p4gd_mc");
            }
        }
    }

    /**
     * 到达目的地回调
     */
    @Override
    public void onArrive() {
        // Arrival is logged at level 2 and also written to Logan before navigation is stopped.
        Statistic.newEntity().logWithLevel("NaviCallback#onArrive", 2);
        LoganProxy.w("Shadow-MtNavi-" + TAG + " ❤ onArrive() called", 3);
        // If valid destination guidance data exists, navigation stops through the internal stop
        // path whatever the auto-stop setting says. Otherwise stopNavi(true) runs only when
        // ICommonData is registered and its global settings enable auto stop on arrival.
        if (Navigator.getInstance().getCommonData().getDestGuidanceData() != null &&
                Navigator.getInstance().getCommonData().getDestGuidanceData().isValid()) {
            ((NavigatorInternal) Navigator.getInstance()).stopNavigationInternal();
        } else {
            ICommonData commonData = this.callManager.get(ICommonData.class);
            if (null != commonData && commonData.getNaviGlobalSettings().isAutoStopNaviWhenArrived()) {
                Navigator.getInstance().stopNavi(true);
            }
        }

        // The listener is notified after any stop has run, so the business layer may receive
        // onArrive when navigation is already stopped.
        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onArrive();
        }
    }

    /**
     * 引擎日志回调，转发给业务层
     * @param message 日志内容
     */
    @Override
    public void onNaviError(int category, int level, String message) {
        // Only the message reaches the business layer, as a log line; category and level are
        // dropped.
        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onLog(message);
        }
    }

    /**
     * 日夜模式变更回调
     *
     * @param mode 日夜模式
     */
    @Override
    public void onSwitchStateChanged(int mode) {
        // The raw engine mode is logged, and the listener receives it only after
        // ConvertUtils.mapBoolFlagCode has converted it.
        Statistic.ofInt("mode", mode).logWithLevel("tbt_callback#onDayNightMode", 2);
        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onDayNightChange(ConvertUtils.mapBoolFlagCode(mode));
        }
    }

    @Override
    public void onNaviStarted() {
    }

    @Override
    public void onNaviStopped() {
    }

    /**
     * 算路失败回调
     * @param errorCode 错误码
     * @param statusCode 状态码
     * @param callbackInfo 算路请求信息
     */
    @Override
    public void onCalcRouteResult(int errorCode, int statusCode, CalcRouteInfo callbackInfo) {
        // Without request info nothing is forwarded: the route plan manager is not told about this
        // failure and the primary trace info stays unchanged.
        if (null == callbackInfo) {
            Statistic.ofString("CalcRouteInfo", "null").monitor(getClass(), "onCalculateRouteFailure", "null_check");
            Statistic.ofString("onCalculateRouteFailure", "calcRouteInfo is null").logWithLevel("tbt_callback", 2);
            return;
        }
        // logAndPersist keeps this failure record together with its trace and occasion info,
        // unlike the level-only logging used elsewhere in this class.
        Statistic.ofString("onCalculateRouteFailure", "Failure")
                .putInt("errCode", errorCode)
                .putInt("statusCode", statusCode)
                .putInt("engineMode", callbackInfo.getEngineMode())
                .putInt("reqId", callbackInfo.getReqId())
                .putInt("routeType", callbackInfo.getRouteType())
                .putString("traceId", callbackInfo.getTraceInfo().getTraceId())
                .putString("occasionInfo", callbackInfo.getTraceInfo().getOccasionInfo())
                .logAndPersist("tbt_callback_" + TAG, 2);

        // Error code 111 is kept out of the failure report and counted through
        // reportIgnoredFailure below. It is still mapped and passed to the route plan manager like
        // any other error.
        if (errorCode != 111) {
            NaviCallbackRaptor.reportCalculateRouteFailure(
                    errorCode,
                    ConvertUtils.mapRouteSource(callbackInfo.getRouteType()),
                    callbackInfo.getEngineMode(),
                    statusCode);
        }

        // The trace of the failed request becomes the primary trace before the manager is
        // notified, so the manager and its listeners see this request's trace.
        InternalData.InternalDataEditor editor = this.callManager.get(InternalData.InternalDataEditor.class);
        if (editor != null) {
            editor.setPrimaryTraceInfo(ConvertUtils.toApiModelTraceInfo(callbackInfo.getTraceInfo()));
        }

        // ConvertUtils.mapErrorCode translates the engine error code into the SDK's error code
        // space before it is wrapped.
        NaviError naviError = new NaviError(ConvertUtils.mapErrorCode(errorCode));

        if (errorCode == 111) {
            NaviCallbackRaptor.reportIgnoredFailure();
        }

        // The manager gets both the mapped error and the raw engine request info, so it can match
        // the failure to its request by reqId or route type.
        IRoutePlanManager routePlanManager = this.callManager.get(IRoutePlanManager.class);
        routePlanManager.onRouteCalculateError(naviError, callbackInfo);
    }

    /**
     * 算路成功回调
     * @param naviPaths 算路成功的路径数组
     * @param callbackInfo 算路请求信息
     */
    @Override
    public void onPathsUpdated(NaviPath[] naviPaths, CalcRouteInfo callbackInfo) {
        // Same guard as the failure path: without request info, the paths are dropped and no state
        // is updated.
        if (null == callbackInfo) {
            Statistic.ofString("CalcRouteInfo", "null").monitor(getClass(), "onCalculateRouteSuccess", "null_check");
            Statistic.ofString("onCalculateRouteSuccess", "calcRouteInfo is null").logWithLevel("tbt_callback", 2);
            return;
        }
        // The log records the path count, request identity and the priority-1 route source worked
        // out by getRouteDataSource.
        Statistic.ofString("onCalculateRouteSuccess", "Success")
                .putInt("tbtNaviPathLength", ListUtils.arrayLength(naviPaths))
                .putInt("engineMode", callbackInfo.getEngineMode())
                .putInt("reqId", callbackInfo.getReqId())
                .putInt("routeType", callbackInfo.getRouteType())
                .putString("traceId", callbackInfo.getTraceInfo().getTraceId())
                .putString("occasionInfo", callbackInfo.getTraceInfo().getOccasionInfo())
                .putString("routeDataSource", getRouteDataSource(naviPaths))
                .logAndPersist("tbt_callback_" + TAG, 2);

        // The raw engine paths are checked before conversion, with the route type mapped to an SDK
        // route source.
        NaviCallbackRaptor.checkCalculateRoutePaths(naviPaths, ConvertUtils.mapRouteSource(callbackInfo.getRouteType()));
        // The primary trace is replaced with this request's trace before the converted paths are
        // handed on.
        InternalData.InternalDataEditor editor = this.callManager.get(InternalData.InternalDataEditor.class);
        if (editor != null) {
            editor.setPrimaryTraceInfo(ConvertUtils.toApiModelTraceInfo(callbackInfo.getTraceInfo()));
        }

        // Location frequency state is reset on every successful calculation, before the new routes
        // reach the route plan manager.
        LocationFrequencyManager locationFrequencyManager = this.callManager.get(LocationFrequencyManager.class);
        locationFrequencyManager.resetState();

        // Engine paths are converted once. The same SDK list goes to the track report and to the
        // route plan manager, while the report also receives the raw array.
        List<com.meituan.sankuai.navisdk.tbt.model.NaviPath> paths = ConvertUtils.convertPaths(naviPaths);
        NaviCallbackRaptor.reportRouteTrack(paths, callbackInfo.getRouteType(), naviPaths);
        IRoutePlanManager routePlanManager = this.callManager.get(IRoutePlanManager.class);
        routePlanManager.onRouteCalculated(paths, callbackInfo);
    }

    @Override
    public void onNetworkRequest(NaviNetworkRequest naviNetworkRequest) {
        // Server type 1 requests also get an info log with a timing value from NavTimeGather and
        // the whole request serialised by Gson.
        if (naviNetworkRequest.serverType == 1) {
            LogUtils.logInfo(TAG, "⭐️ time2:  reqId:" + naviNetworkRequest.reqId + " onNetworkRequest time: " + NavTimeGather.getTime() + " naviNetworkRequest:" + GsonUtil.toJson(naviNetworkRequest));
        }
        // The engine delegates the network call: each request field is copied into
        // NaviRouteOptions, with extraParams becoming the SDK kv params and data the post body.
        // The route plan manager then performs the request.
        NaviRouteOptions options = new NaviRouteOptions.Builder()
                .setEngineMode(naviNetworkRequest.engineMode)
                .setReqId(naviNetworkRequest.reqId)
                .setServerType(naviNetworkRequest.serverType)
                .setRouteType(naviNetworkRequest.routeType)
                .setRequestParams(naviNetworkRequest.requestParams)
                .setKvParams(naviNetworkRequest.kvParams)
                .setKvSdkParams(naviNetworkRequest.extraParams)
                .setPostBody(naviNetworkRequest.data)
                .build();
        IRoutePlanManager routePlanManager = this.callManager.get(IRoutePlanManager.class);
        if (null != routePlanManager) {
            routePlanManager.calculateRoute(options);
        }
    }

    @Override
    public void onNetworkRequestFinished(NaviNetworkRequest naviNetworkRequest) {
        // A null request is only logged and monitored; the route plan manager gets no call.
        if (null == naviNetworkRequest) {
            Statistic.ofString("onNetworkRequestCancel", "networkRequest is null").logWithLevel("tbt_callback#onNetworkRequestCancel", 2);
            Statistic.newEntity().monitor(getClass(), "onNetworkRequestCancel", "naviNetworkRequest is null");
            return;
        }
        IRoutePlanManager routePlanManager = this.callManager.get(IRoutePlanManager.class);
        if (routePlanManager != null) {
            // The finished request's reqId is handed to the route plan manager through
            // setRouteType.
            routePlanManager.setRouteType(naviNetworkRequest.reqId);
        }
    }

    @Override
    public void onRouteCalculated(CalcRouteInfo calcRouteInfo) {
        // Despite its name, this callback marks the start of a route calculation: the listener
        // gets onCalculateRouteStart for this reqId.
        int engineMode = calcRouteInfo.getEngineMode();
        int routeType = calcRouteInfo.getRouteType();
        int reqId = calcRouteInfo.getReqId();

        // Start records are persisted under the same key as the success and failure records, so a
        // request can be followed from start to result by reqId.
        Statistic.ofString("onCalculateRoute", "start").putInt("engineMode", engineMode).putInt("routeType", routeType).putInt("reqId", reqId).logAndPersist("tbt_callback_" + TAG, 2);
        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            // The route type is set on the listener before the start event, both through
            // ConvertUtils.mapRouteSource, so the start handler already sees the new type.
            listener.setRouteType(ConvertUtils.mapRouteSource(routeType));
            listener.onCalculateRouteStart(ConvertUtils.mapRouteSource(routeType), reqId);
        }

        // The ocean event is sent only for route types 2, 5, 20 and 21, and it does not depend on
        // a listener being registered.
        if ((2 == routeType) || (5 == routeType) || (20 == routeType) || (21 == routeType)) {
            NaviOceanStatistic.sendOcean("b_ditu_u2f303u2_mv");
        }
    }

    @Override
    public void onBackupRouteDiffTags(String diffTag, BackupRouteDiffTagInfo[] infos) {
        // The whole diff tag array is serialised with Gson into the log.
        Statistic.ofString("backupRouteDiffTagInfos", GsonUtil.toJson(infos)).logWithLevel("tbt_callback#onBackupRouteDiffInfo", 2);

        // 对tbt回调返回的BackupRouteDiffTagInfo进行缓存
        this.callManager.get(ICommonData.class).getTbtCallbackCache().setRouteDiffTagInfos(infos);

        // The array is cached in the TBT callback cache before the listener runs, so the listener
        // can read it back from ICommonData.
        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onBackupRoadDiffInfo(diffTag, infos);
        }
    }

    @Override
    public void onBackupRouteDiffTag(BackupRouteDiffTagInfo tagInfo) {
        // A single recommended-route tag is logged under the onRecommendPath key. It is cached
        // separately from the array kept by onBackupRouteDiffTags.
        Statistic.ofString("backupRouteDiffTagInfo", GsonUtil.toJson(tagInfo)).logWithLevel("tbt_callback#onRecommendPath", 2);

        // 对tbt回调返回的BackupRouteDiffTagInfo进行缓存
        this.callManager.get(ICommonData.class).getTbtCallbackCache().setRouteDiffTagInfo(tagInfo);

        // The single tag reaches the business layer as onShowRecommendedRoute.
        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onShowRecommendedRoute(tagInfo);
        }
    }

    /**
     * 建议切换路线通知
     * @param newPathId 新路线id
     * @param oldPathId 原路线id
     * @param suggestChangePathReason 变更原因
     */
    @Override
    public void onSuggestChangePath(long newPathId, long oldPathId,
                                    SuggestChangePathReason suggestChangePathReason) {
        // The reason is serialised with Gson, and both path ids are logged as strings before being
        // forwarded unchanged.
        Statistic.ofString("onSuggestChangePath", "suggestChangePathReason：" + GsonUtil.toJson(suggestChangePathReason))
                .putString("newPathId", String.valueOf(newPathId))
                .putString("oldPathId", String.valueOf(oldPathId))
                .logWithLevel("tbt_callback", 2);

        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onSuggestChangePath(newPathId, oldPathId, suggestChangePathReason);
        }
    }

    @Override
    public void onDataReceived(byte[] gpsInfoArray) {
        // Raw GPS bytes are wrapped in a DataPack and submitted to the CrossroadUploadManager
        // singleton, which is not looked up through the CallManager.
        CrossroadUploadManager.getInstance().submit(new CrossroadUploadManager.DataPack(gpsInfoArray));
    }

    /**
     * guidanceInfo回调
     * @param naviGuidanceInfo guidanceInfo回调
     */
    @Override
    public void onGuidanceUpdate(GuidanceInfo naviGuidanceInfo) {
        // The guidance info is converted to a TTS model first, and the result is checked and
        // reported even when voice playback and text callback are both off.
        NaviTts tts = ConvertUtils.toNaviTts(naviGuidanceInfo);
        NaviCallbackRaptor.checkTts(tts);

        ICommonData iCommonData = this.callManager.get(ICommonData.class);
        // Built-in voice playback needs a registered ICommonData whose settings enable the inner
        // voice; if ICommonData is missing, readInnerTts is false.
        boolean readInnerTts = (null != iCommonData) && (iCommonData.getNaviGlobalSettings().getIsUseInnerVoice());

        // 处理语音播报
        if ((null != tts) && readInnerTts) {
            // 对接流程打点：导航中tts播报
            Statistic
                    .ofString("id", tts.id)
                    .logAndPersist("tts_tbt_out", 1);

            // The text is played only when the audio controller exists and canPlay() allows it.
            // Otherwise this prompt is not spoken, though the text callback below can still
            // deliver it.
            MTAudioController audioController = this.callManager.get(MTAudioController.class);
            if ((null != audioController) && (audioController.canPlay())) {
                TtsManager ttsManager = this.callManager.get(TtsManager.class);
                if (null != ttsManager) {
                    ttsManager.playText(tts);
                }
            }
        }

        // The text callback does not depend on voice playback. Unlike the voice branch, it
        // forwards tts without a null check.
        boolean callBackTtsText = (null != iCommonData) && iCommonData.getNaviGlobalSettings().isCallBackTtsText();
        // 处理文本播报
        if (callBackTtsText) {
            NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
            if (null != listener) {
                listener.onTts(tts);
            }
        }
    }

    /**
     * True when the current navi type equals 2. The CommonData editor is read directly, without a
     * null check.
     */
    private boolean isCustomNaviType() {
        return this.callManager.get(CommonData.CommonDataEditor.class).getCommonData().getNaviType() == 2;
    }

    /**
     * Leaves the quality unchanged unless isCustomNaviType() is true, and then always returns 3.
     * Example: navi type 2 with input 1 gives 3; navi type 0 with input 1 gives 1. Both location
     * updates and signal-strength updates pass through here.
     */
    private int adjustGpsQuality(int gpsQuality) {
        if (!isCustomNaviType()) {
            return gpsQuality;
        }
        return 3;
    }

    /**
     * 导航信息回调
     * @param naviInfo 内部返回的naviInfo
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // This debug log is written only when logging is enabled, naviInfo is non-null and the
        // Navigator has a current path.
        if (NaviLog.isLogEnabled() && naviInfo !=null && Navigator.getInstance().getCurrentPath() != null) {
            Statistic.ofString("way point info length",
                    String.valueOf(ListUtils.arrayLength(naviInfo.getWayPointInfos())))
                    .putString("type", "onNaviInfo").logEntry("tbt_callback");
        }

        // The check runs before the null guard, so a null naviInfo is also seen by the reporter.
        NaviCallbackRaptor.checkNaviInfo(this.callManager, naviInfo);

        if (null == naviInfo) {
            Statistic.newEntity().monitor(getClass(), "onNaviInfo", "navi info is null");
            return;
        }
        // The current path is read from ICommonData. It is used both by conversion and by the
        // index mapping that follows.
        com.meituan.sankuai.navisdk.tbt.model.NaviPath currentNaviPath =
                this.callManager.get(ICommonData.class).getCurrentPath();

        // The converted item starts from the engine data. fillNaviInfoIndexes then writes indexes
        // mapped to the current path's points into it, and the logged coordIndex shows the mapped
        // value.
        com.meituan.sankuai.navisdk.tbt.model.NaviInfo item = ConvertUtils.convertNaviInfo(naviInfo, currentNaviPath);

        NaviPathPointMapHelper.fillNaviInfoIndexes(currentNaviPath, naviInfo, item, "NaviInfo");
        if (NaviLog.isLogEnabled()) {
            Statistic.ofString("type", "onNaviInfoResult")
               .putInt("NaviInfo.coordIndex", item.coordIndex)
               .logEntry("tbt_callback");
        }

        // The listener always gets the item with mapped indexes, never the raw engine NaviInfo.
        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onNaviInfo(item);
        }
    }

    @Override
    public void onTraceUpdate(TraceInfo traceInfo) {
        // The whole trace info is serialised by Gson into the log under the traffic-status key.
        Statistic.ofString("onTrafficStatusUpdate", "traceInfo：" + GsonUtil.toJson(traceInfo)).logWithLevel("tbt_callback", 2);

        // The road condition refresh uses the API-model trace info that
        // ConvertUtils.toApiModelTraceInfo builds from the engine trace.
        IRouteGuideManager manager = this.callManager.get(IRouteGuideManager.class);
        if (null != manager) {
            manager.refreshRoadCondition(ConvertUtils.toApiModelTraceInfo(traceInfo));
        }
    }

    @Override
    public void onTrafficCongestion(TrafficCongestionInfo trafficCongestionInfo) {
        // A null congestion info is reported as an error but not filtered out: it is still logged
        // and passed to the conversion with the current path.
        RaptorHelper.reportErrorIfNull("mt_navi_jam_bubble_error","tbt TrafficCongestionInfo", trafficCongestionInfo);
        Statistic.ofString("onUpdateTrafficCongestionInfo", "trafficCongestionInfo：" + GsonUtil.toJson(trafficCongestionInfo)).logWithLevel("tbt_callback", 2);
        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onUpdateTrafficCongestionInfo(
                    ConvertUtils.convertTrafficCongestion(
                            this.callManager.get(ICommonData.class).getCurrentPath(),
                            trafficCongestionInfo));
        }
    }

    /**
     * 红绿灯倒计时回调
     * @param trafficLightCountdownInfoArray 红绿灯倒计时信息
     */
    @Override
    public void onTrafficLightCountdown(
            TrafficLightCountdownInfo[] trafficLightCountdownInfoArray) {
        // The whole countdown array is serialised by Gson into the log before conversion.
        Statistic.ofString("TrafficLightCountdownInfo", GsonUtil.toJson(trafficLightCountdownInfoArray)).logWithLevel("tbt_callback#onTrafficLightCountdownInfo", 2);
        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            // The conversion receives the current path together with the engine countdown array,
            // and the listener gets the converted result.
            listener.onUpdateTrafficLightCountdown(ConvertUtils.convertTrafficLightCountdowns(this.callManager.get(ICommonData.class).getCurrentPath(), trafficLightCountdownInfoArray));
        }
    }

    @Override
    public void onSafetyLightCountdown(
            com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData commonData,
            SafetyLightCountdown[] safetyLightCountdowns
    ) {
        // For safety callbacks, the engine's safety CommonData (not the SDK CommonData) is passed
        // on unchanged, together with a list converted from the engine array.
        NaviSafetyListenerImpl naviSafetyListenerImpl = this.callManager.get(NaviSafetyListenerImpl.class);
        if (null != naviSafetyListenerImpl) {
            naviSafetyListenerImpl.onLightCountdownInfo(commonData, ConvertUtils.safetyLightCountdownList(safetyLightCountdowns));
        }
    }

    /**
     * 引擎更新GPS点时回调
     */
    @Override
    public void onLocationMatched(LocationInfo locationInfo,
            PathMatchInfo[] pathMatchInfos) {
        // 添加日志
        if (NaviLog.isLogEnabled() && (null != locationInfo)) {
            // Location details are logged only when logging is enabled and the engine supplied a
            // coordinate.
            NaviLatLng naviLatLng = locationInfo.getNaviLatLng();
            if (null != naviLatLng) {
                Statistic.ofString("lat", String.valueOf(naviLatLng.getLatitude()))
                        .putString("lng", String.valueOf(naviLatLng.getLongitude()))
                        .putString("type", "onLocation")
                        .putString("speed", String.valueOf(locationInfo.getSpeed()))
                        .putInt("gpsQuality", locationInfo.getGpsQuality())
                        .putString("isMatchRoute", String.valueOf(locationInfo.isMatchRoute()))
                        .putString("bearing", String.valueOf(locationInfo.getBearing()))
                        .logWithLevel("tbt_callback", 2);
            }
        }

        // The location check runs before the null guard, so empty or coordinate-less locations are
        // also seen by the reporter.
        NaviCallbackRaptor.checkLocation(this.callManager, locationInfo);
        // A location without a coordinate is dropped entirely: no cache update, no path matching
        // and no frequency-manager call.
        if (null == locationInfo || null == locationInfo.getNaviLatLng()) {
            Statistic.newEntity().monitor(getClass(), "onLocation", "tbt locationInfo is null");
            Statistic.ofString("onLocation", "tbt locationInfo is null").logWithLevel("tbt_callback", 2);
            return;
        }

        NaviLocation locationItem = ConvertUtils.toNaviLocation(locationInfo);
        // Conversion can also yield null; that case is logged under a separate "sdk" message so it
        // can be told apart from a null engine input.
        if (locationItem == null) {
            Statistic.newEntity().monitor(getClass(), "onLocation", "sdk locationInfo is null");
            Statistic.ofString("onLocation", "sdk locationInfo is null").logWithLevel("tbt_callback", 2);
            return;
        }
        // 将经纬度存入commonData缓存
        CommonData.CommonDataEditor dataEditor = this.callManager.get(CommonData.CommonDataEditor.class);
        // The location is cached before gpsQuality is adjusted and before the path checks below.
        // Later early returns therefore still leave it as the current location.
        if (dataEditor != null) {
            dataEditor.setCurrentLocation(locationItem);
        }
        // Custom navi type forces gpsQuality to 3, as done by adjustGpsQuality.
        locationItem.gpsQuality = adjustGpsQuality(locationItem.gpsQuality);

        ICommonData commonData = this.callManager.get(ICommonData.class);
        com.meituan.sankuai.navisdk.tbt.model.NaviPath currentNaviPath = commonData.getCurrentPath();
        // With no current path, matching is skipped and the frequency manager gets no update for
        // this location.
        if (null == currentNaviPath) {
            Statistic.ofString("onLocation", "currentNaviPath is null").logWithLevel("tbt_callback", 2);
            return;
        }
        // 更新各条路径对应的 LocMatchInfo
        Map<String, LocMatchInfo> locMatchInfoMap = this.setPathLocMatchInfo(locationItem, pathMatchInfos);
        // 获取当前路径的 LocMatchInfo
        LocMatchInfo currentPathMatchInfo = locMatchInfoMap.get(currentNaviPath.routeId);
        // Match infos are keyed by routeId. A miss means the engine sent no match for the current
        // route, and the location goes no further.
        if (null == currentPathMatchInfo) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " ❤ onLocation() called with: pathMatchInfos = null", 3);
            Statistic.ofString("onLocation", "matchInfo is null").logWithLevel("tbt_callback", 2);
            return;
        }
        // The location carries the current route's match, including its mapped coordIndex, and the
        // link index is copied from that match.
        locationItem.matchInfo = currentPathMatchInfo;
        locationItem.linkIndex = currentPathMatchInfo.linkIndex;

        // The frequency manager receives the location only after gps quality, match info and link
        // index have all been filled in.
        LocationFrequencyManager locationManager = this.callManager.get(LocationFrequencyManager.class);
        if (null != locationManager) {
            locationManager.onLocationUpdate(locationItem);
        }

        // The mapped coordIndex is passed to the debugger, not the engine's shape index.
        debugLocation(locationItem, currentNaviPath, currentPathMatchInfo.coordIndex);
    }

    /**
     * 更新各条路径对应的 LocMatchInfo
     * @param locationItem 定位点
     * @param pathMatchInfos 路径匹配信息，由各条路径对应的 pathMatchInfo 组成
     * @return 更新各条路径对应的 LocMatchInfo
     */
    private Map<String, LocMatchInfo> setPathLocMatchInfo(
            NaviLocation locationItem, PathMatchInfo[] pathMatchInfos) {
        // Builds one LocMatchInfo for each known route that has an engine match with the same
        // routeId. Null routes and routes without a match are left out of the map. If two routes
        // share a routeId, the later one overwrites the earlier.
        List<com.meituan.sankuai.navisdk.tbt.model.NaviPath> paths = this.callManager.get(ICommonData.class).getRoutes();
        Map<String, LocMatchInfo> pathLocMatchInfoMap = new HashMap<String, LocMatchInfo>();
        for (int i = 0; i < ListUtils.listSize(paths); i++) {
            com.meituan.sankuai.navisdk.tbt.model.NaviPath naviPath = ListUtils.getListElement(paths, i);
            if (null == naviPath) {
                Statistic.newEntity().monitor(getClass(), "setPathLocMatchInfo", "path is null");
                continue;
            }
            PathMatchInfo pathMatchInfo = this.findPathMatchInfo(naviPath, pathMatchInfos);
            if (null == pathMatchInfo) {
                continue;
            }
            LocMatchInfo locMatchInfo = new LocMatchInfo();
            // coordShapeIndex keeps the engine's index. coordIndex is the SDK path index found by
            // locateCoordIndex from that index and the location's coordinate.
            locMatchInfo.coordShapeIndex = pathMatchInfo.getCoordIndex();
            locMatchInfo.coordIndex = NaviPathPointMapHelper.locateCoordIndex(naviPath,
                    pathMatchInfo.getCoordIndex(), locationItem.getLatLng(), "PathLocMatchInfo");
            locMatchInfo.routeBearing = pathMatchInfo.getBearing();
            locMatchInfo.point = ConvertUtils.toLatLng(pathMatchInfo.getNaviLatLng());
            locMatchInfo.matchType = pathMatchInfo.getMatchType();
            locMatchInfo.linkIndex = pathMatchInfo.getLinkIndex();
            pathLocMatchInfoMap.put(naviPath.routeId, locMatchInfo);
        }
        // The map, even when empty, replaces the stored match infos on every location update.
        CommonData.CommonDataEditor dataEditor = this.callManager.get(CommonData.CommonDataEditor.class);
        if (dataEditor != null) {
            dataEditor.setLocMatchInfos(pathLocMatchInfoMap);
        }
        return pathLocMatchInfoMap;
    }

    /**
     * 查找某条路径的 pathMatchInfo
     * @param naviPath
     * @param pathMatchInfos
     * @return
     */
    private PathMatchInfo findPathMatchInfo(
            @NonNull com.meituan.sankuai.navisdk.tbt.model.NaviPath naviPath,
            PathMatchInfo[] pathMatchInfos
    ) {
        // Linear scan that returns the first non-null match with an equal routeId, so each
        // location update costs routes × match infos comparisons.
        for (int j = 0; j < ListUtils.arrayLength(pathMatchInfos); j++) {
            PathMatchInfo pathMatchInfo = ListUtils.getArrayElement(pathMatchInfos, j);
            if (null == pathMatchInfo) {
                Statistic.newEntity().monitor(getClass(), "getPathMatchInfo", "pathMatchInfo is null");
                continue;
            }
            // TextUtils.equals treats two nulls as equal, so a path whose routeId is null matches
            // the first info whose routeId is also null.
            if (TextUtils.equals(naviPath.routeId, pathMatchInfo.getRouteId())) {
                return pathMatchInfo;
            }
        }
        return null;
    }

    private void debugLocation(NaviLocation naviLocation, com.meituan.sankuai.navisdk.tbt.model.NaviPath
            currentNaviPath, int coordIndex) {
        // Debug logging runs only during active navigation and only for the debugger flags that
        // have been reached.
        if (null == naviLocation || null == currentNaviPath) {
            return;
        }
        // 判断当前是否在导航中
        if (!Navigator.getInstance().getCommonData().isNavigating()) {
            return;
        }
        // Flag bit 0 logs the current path's point at the mapped coordIndex; nothing is logged
        // when no point is found there.
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_0)) {
            NaviPoint pathPoint = ListUtils.getArrayElement(currentNaviPath.points, coordIndex);
            if (null != pathPoint) {
                Navigator.getInstance().getDebugger().logLocation(INavigateDebuggerListener.LocType.NAVI_INFO_COOR, coordIndex, pathPoint.getLatLng(), true);
            }
        }

        // Flag bit 2 logs the location itself under the same coordIndex.
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_2)
                && (null != naviLocation.getLatLng())) {
            Navigator.getInstance().getDebugger().logLocation(INavigateDebuggerListener.LocType.NAVI_INFO_LOC, coordIndex, naviLocation.getLatLng(), true);
        }
    }

    /**
     * 根据当前路线的电子眼信息计算本地限速，没有匹配时返回 -1
     */
    private int getLocalSpeedLimit(@NonNull NaviCameraInfo naviCameraInfo) {
        // Uses the engine's camera index to pick a CameraInfo from the current path. It returns
        // the speed limit of the first sub-camera that needs a speed warning and is within its red
        // display distance. Example: distToCamera 150 with a sub-camera {warning, frontDistShowRed
        // 200, limit 60} gives 60; at a distance of 250 the result is -1. An index out of range or
        // a missing list also gives -1.
        com.meituan.sankuai.navisdk.tbt.model.NaviPath currentPath = this.callManager.get(ICommonData.class).getCurrentPath();
        if (null == currentPath || null == currentPath.getCameraInfoList() || null == naviCameraInfo
                || naviCameraInfo.getCameraIndex() < 0
                || currentPath.getCameraInfoList().size() <= naviCameraInfo.getCameraIndex()) {
            return -1;
        }
        int distToCamera = naviCameraInfo.getDistToCamera();
        CameraInfo cameraInfo = currentPath.getCameraInfoList().get(naviCameraInfo.getCameraIndex());
        if (null == cameraInfo || null == cameraInfo.cameraInfos) {
            return -1;
        }
        // Sub-cameras are tried in list order, and the first qualifying one wins even if a later
        // one has a different limit.
        for (SingleCameraInfo singleCameraInfo : cameraInfo.cameraInfos) {
            if (null != singleCameraInfo && singleCameraInfo.isCameraTypeNeedWarningSpeed()
                    && distToCamera <= singleCameraInfo.frontDistShowRed) {
                return singleCameraInfo.speedLimit;
            }
        }
        return -1;
    }

    /**
     * 对比引擎限速与本地计算的限速，不一致时打点
     */
    private void monitorSpeedLimit(NaviCameraInfo naviCameraInfo) {
        // Compares the engine's camera speed limit with the local result from getLocalSpeedLimit
        // and logs any mismatch.
        if (null == naviCameraInfo) {
            Statistic.newEntity().monitor(getClass(), "monitorSpeedLimit", "naviCameraInfo is null");
            Statistic.ofString("onCameraInfo", "naviCameraInfo is null").logWithLevel("tbt_callback", 2);
            return;
        }
        // Catching Throwable keeps any failure in the comparison from stopping onCameraInfo before
        // the listener call.
        try {
            int localSpeedLimit = getLocalSpeedLimit(naviCameraInfo);
            // Only a positive engine limit is compared. Example: engine 80 with local -1 is
            // logged; engine 0 is never logged.
            if (naviCameraInfo.getCameraLimitSpeed() > 0 && naviCameraInfo.getCameraLimitSpeed() != localSpeedLimit) {
                Statistic.ofString("speedLimit", String.valueOf(naviCameraInfo.getCameraLimitSpeed()))
                        .putString("localSpeedLimit", String.valueOf(localSpeedLimit))
                        .putString("type", "onNaviInfo")
                        .logEntry("tbt_callback");
            }
        } catch (Throwable e) {
            Statistic.newEntity().monitor(getClass(), "monitorSpeedLimit", ErrorStatistic.messageOf(e));
            Statistic.ofString("onCameraInfo error", ErrorStatistic.messageOf(e)).logWithLevel("tbt_callback", 2);
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 电子眼信息回调
     * @param naviCameraInfo 电子眼信息
     */
    @Override
    public void onCameraInfo(NaviCameraInfo naviCameraInfo) {
        // Logs the excluded camera count, the current path's camera count and the engine camera
        // index. Requires logging, non-null info and a current path.
        if (NaviLog.isLogEnabled() && null != naviCameraInfo && Navigator.getInstance().getCurrentPath() != null) {
            Statistic.ofString("type", "onCameraInfo")
                    .putInt("excludCameraCount", naviCameraInfo.getExcludeCameraIndex().size())
                    .putInt("cameraCount", ListUtils.listSize(Navigator.getInstance().getCurrentPath().getCameraInfoList()))
                    .putInt("cameraIndex", naviCameraInfo.getCameraIndex())
                    .logEntry("tbt_callback");
        }
        // Monitoring and conversion both use the raw engine info and the current path; the
        // listener receives only the converted entity.
        monitorSpeedLimit(naviCameraInfo);
        NaviCameraInfoEntity cameraInfoEntity = ConvertUtils.toCameraInfoEntity(naviCameraInfo,
                this.callManager.get(ICommonData.class).getCurrentPath());
        NaviCallbackRaptor.checkCameraInfo(this.callManager, naviCameraInfo);

        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onCameraInfo(cameraInfoEntity);
        }
    }

    /**
     * 驾驶报告回调
     * @param naviStatisticsInfo 导航统计信息
     */
    @Override
    public void onDriveReport(NaviStatisticsInfo naviStatisticsInfo) {
        Statistic.ofString("onDriveReport", "naviStatisticsInfo：" + GsonUtil.toJson(naviStatisticsInfo)).logWithLevel("tbt_callback", 2);
        NaviCallbackRaptor.checkStatisticsInfo(naviStatisticsInfo);

        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onDriveReport(new NaviResultData(naviStatisticsInfo));
        }
    }

    /**
     * 图标标记回调，从当前标记索引起下发剩余的图标标记
     * @param curMarkerInfo 当前标记信息
     */
    @Override
    public void onMarkerInfo(CurMarkerInfo curMarkerInfo) {
        // A null marker info, a missing current path or a path without icon markers all return
        // without calling the listener.
        if (null == curMarkerInfo) {
            return;
        }
        com.meituan.sankuai.navisdk.tbt.model.NaviPath currentPath = this.callManager.get(ICommonData.class).getCurrentPath();
        if (null == currentPath) {
            Statistic.ofString("onMarkerInfo", "naviPath is null").logWithLevel("tbt_callback", 2);
            return;
        }
        if (null == currentPath.iconMarkerInfo) {
            return;
        }
        List<NaviIconMarkerInfo> iconMarkerInfos = new ArrayList<>();
        // Forwards the current path's markers from markerIndex to the end. Example: 5 markers with
        // index 3 gives markers 3 and 4. A negative index or one at or past the size gives an
        // empty list, which is still forwarded.
        int markerIndex = curMarkerInfo.getMarkerIndex();
        if (markerIndex >= 0) {
            for (int i = markerIndex; i < currentPath.iconMarkerInfo.size(); i++) {
                iconMarkerInfos.add(currentPath.iconMarkerInfo.get(i));
            }
        }

        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onIconMarkerInfo(iconMarkerInfos);
        }
    }

    /**
     * 展示路口大图通知
     *
     * @param callbackInfo tbt回调数据
     * @param cgi
     */
    @Override
    public void onCrossImageGuide(CrossImageInfo callbackInfo, CrossGuideInfo cgi) {
        // 上传 showCrossImage 参数
        NaviCallbackRaptor.checkShowCrossImage(this.callManager, callbackInfo);
        // Both reporters run before any null check, so they also see a null callbackInfo.
        NaviCallbackRaptor.reportConfoundIntersectionPass(callbackInfo);
        if (null != callbackInfo) {
            Statistic
                    .ofInt("cross_type", callbackInfo.getCrossImageType())
                    .putString("cross_in_node_out", callbackInfo.getInNodeOut())
                    .logWithLevel("cross_show", 2);
        }

        // A missing cross worker ends the call before callbackInfo is null-checked, and no cross
        // is shown.
        NaviCrossWorker naviCrossWorker = this.callManager.get(NaviCrossWorker.class);
        if (null == naviCrossWorker) {
            Statistic.newEntity().monitor(getClass(), "onShowCrossImage", "naviCrossWorker is null");
            return;
        }

        if (null == callbackInfo) {
            Statistic.newEntity().monitor(getClass(), "onShowCrossImage", "callbackInfo is null");
            return;
        }

        // The guide info is converted once and passed to both the vector and the image branch.
        NaviVectorCrossGuideInfo naviVectorCrossGuideInfo = ConvertUtils.toVectorCrossGuideInfo(cgi);
        // Type 21 builds a vector cross model from callbackInfo's getters; any other type passes
        // the raw callbackInfo to showImageCross.
        if (callbackInfo.getCrossImageType() == 21) {
            NaviVectorCrossInfo naviVectorCrossInfo = new NaviVectorCrossInfo();
            naviVectorCrossInfo.setLocation(callbackInfo.getCenter());
            naviVectorCrossInfo.setGuideIndex(callbackInfo.getPitchAngle());
            naviVectorCrossInfo.setTimestamp(callbackInfo.getCrossId());
            naviVectorCrossInfo.setImageUrl(callbackInfo.getInNodeOut());
            naviVectorCrossInfo.setStatus(callbackInfo.getVectorImageType());
            naviVectorCrossInfo.setSignText(callbackInfo.getEyeParama());

            // Entrance and exit indexes are remapped to shape point indexes of the current path.
            // If the engine gives no entrance and exit info, the vector cross has none.
            EntranceAndExitInfo entranceAndExitInfo = callbackInfo.getEntranceAndExitInfo();
            if (null != entranceAndExitInfo) {
                EntranceAndExitInfo entranceAndExitInfoResult = new EntranceAndExitInfo();
                com.meituan.sankuai.navisdk.tbt.model.NaviPath currentPath = this.callManager.get(ICommonData.class).getCurrentPath();
                int entranceCoordIndex = entranceAndExitInfo.getEntranceCoordIndex();
                entranceAndExitInfoResult.setEntranceCoordIndex(NaviPathPointMapHelper.getShapePointIndex(
                        currentPath, entranceCoordIndex, "vectorCross"));

                int exitCoordIndex = entranceAndExitInfo.getExitCoordIndex();
                entranceAndExitInfoResult.setExitCoordIndex(NaviPathPointMapHelper.getShapePointIndex(
                        currentPath, exitCoordIndex, "vectorCross"));
                naviVectorCrossInfo.setEntranceExitInfo(entranceAndExitInfoResult);
            }
            // Remaining distance and time are filled from callbackInfo's scale and rotation
            // getters just before the vector cross is shown.
            naviVectorCrossInfo.setRemainDistance(callbackInfo.getScale());
            naviVectorCrossInfo.setRemainTime(callbackInfo.geyRotationAngle());

            naviCrossWorker.showVectorCross(naviVectorCrossInfo, naviVectorCrossGuideInfo);
        } else {
            naviCrossWorker.showImageCross(callbackInfo, naviVectorCrossGuideInfo);
        }
    }

    /**
     * 隐藏路口大图通知
     * @param typeId 路口大图类型
     */
    @Override
    public void onCrossHide(int typeId) {
        // The hide request is logged and checked, then passed to the cross worker with the same
        // type id.
        Statistic.ofString("onHideCrossImage", "typeId：" + typeId).logWithLevel("tbt_callback", 2);
        NaviCallbackRaptor.checkHideCrossImage(this.callManager, typeId);

        NaviCrossWorker naviCrossWorker = this.callManager.get(NaviCrossWorker.class);
        if (null != naviCrossWorker) {
            naviCrossWorker.hideCross(typeId);
        }
    }

    /**
     * 路口大图进度条更新
     * @param updateType 路口大图更新类型
     * @param crossGuideInfo 路口大图进度条数据
     */
    @Override
    public void onCrossGuideUpdate(int updateType, CrossGuideInfo crossGuideInfo) {
        // Progress updates bypass the cross worker and go straight to the listener after the guide
        // info is converted.
        Statistic.ofString("onUpdateCrossImageProgressInfo", "type：" + updateType).putString("crossGuideInfo", GsonUtil.toJson(crossGuideInfo)).logWithLevel("tbt_callback", 2);
        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onUpdateCrossImageProgressInfo(updateType, ConvertUtils.toVectorCrossGuideInfo(crossGuideInfo));
        }
    }

    /**
     * lane更新回调
     * @param naviItem
     */
    @Override
    public void onLaneInfoUpdate(NaviLaneInfo naviItem) {
        // Null engine lane data and null converted lane data are monitored under separate
        // messages, and neither reaches the listener.
        if (null == naviItem) {
            Statistic.newEntity().monitor(getClass(), "onShowLane", "tbt lane is null");
            Statistic.ofString("onShowLane", "tbt lane is null").logWithLevel("tbt_callback", 2);
            return;
        }
        com.meituan.sankuai.navisdk.tbt.model.NaviLaneInfo laneInfo = ConvertUtils.convertLaneInfo(naviItem);
        if (null == laneInfo) {
            Statistic.newEntity().monitor(getClass(), "onShowLane", "sdk lane is null");
            Statistic.ofString("onShowLane", "sdk lane is null").logWithLevel("tbt_callback", 2);
            return;
        }
        // Only the lane id of the converted lane is checked.
        NaviCallbackRaptor.checkShowLane(laneInfo.getLaneID());

        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onShowLane(laneInfo);
        }
    }

    /**
     * lane隐藏回调
     * @param laneId
     */
    @Override
    public void onDriveStateChanged(int laneId) {
        // This callback is treated as a lane hide: the id is only logged and checked, and the
        // listener's onHideLane takes no id.
        Statistic.ofString("onHideLane", "laneID:" + laneId).logWithLevel("tbt_callback", 2);
        NaviCallbackRaptor.checkHideLane(laneId);

        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onHideLane();
        }
    }

    /**
     * 导航到达途经点
     *
     * @param wpIndex 途经点索引
     */
    @Override
    public void onStatusChanged(int wpIndex) {
        // This callback is treated as arriving at a way point. The listener is notified before the
        // way point is removed from the cached list.
        Statistic.ofInt("wayPointIndex", wpIndex).logWithLevel("tbt_callback#onArriveWayPoint", 2);
        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onArrivedWayPoint(wpIndex);
        }

        removeWayPoint(wpIndex);
    }
    /**
     * Strategy 1 leaves the list untouched. Strategy -1 is monitored but removal continues. The
     * scan runs from the end and removes only the last entry whose index equals wpIndex. If no
     * entry matches, the indexes seen are reported. Example: indexes [0,1,2] with wpIndex 1 remove
     * the middle entry without a report; wpIndex 5 reports "2,1,0,tbt:5".
     */
    public void removeWayPoint(int wpIndex){
        // 策略为1时不在此处删除途经点
        int wpRouteRemoveStrategy = this.callManager.get(INaviTbt.class).getWaypointRemovedStrategy();
        if(wpRouteRemoveStrategy == 1){
            Statistic.ofInt("WaypointRemovedStrategy", 1).logWithLevel("removeWayPoint", 2);
            return;
        } else if (wpRouteRemoveStrategy == -1) {
            Statistic.ofInt("WaypointRemovedStrategy", -1).monitor(this.getClass(), "removeWayPoint", "WaypointRemovedStrategy");
        }

        ICommonData commonData = this.callManager.get(ICommonData.class);
        if (null == commonData) {
            Statistic.newEntity().monitor(getClass(), "removeWayPoint", "commonData is null");
            return;
        }
        StringBuilder routedTrace = new StringBuilder();
        List<NaviWayPoint> naviWayPoints = commonData.getWayPoints();
        // Iterating backwards lets the scan remove at position i and return at once without
        // shifting entries it still has to visit.
        for (int i = ListUtils.listSize(naviWayPoints) - 1; i >= 0; i--) {
            NaviWayPoint naviWayPoint = ListUtils.getListElement(naviWayPoints, i);
            if (null == naviWayPoint) {
                Statistic.newEntity().monitor(getClass(), "removeWayPoint", "naviWayPoint is null");
                Statistic.ofString("removeWayPoint", "naviWayPoint is null").logWithLevel("removeWayPoint", 2);
                continue;
            }
            routedTrace.append(naviWayPoint.getWayPointIndex());
            routedTrace.append(",");
            if (naviWayPoint.getWayPointIndex() == wpIndex) {
                ListUtils.removeAt(commonData.getWayPoints(), i);
                return;
            }
        }
        NaviCallbackRaptor.reportWayPoint(routedTrace.append("tbt:").append(wpIndex).toString());
    }

    /**
     * 自动缩放地图,显示等级或缩放状态
     *
     * @param autoMapZoom 显示状态
     */
    @Override
    public void onAutoMapZoom(AutoMapZoom autoMapZoom) {

        // The zoom report runs before the null guard, so a null zoom is reported too.
        NaviCallbackRaptor.reportAutoMapZoom(this.callManager, autoMapZoom);

        if (null == autoMapZoom) {
            Statistic.newEntity().monitor(getClass(), "onAutoMapZoom", "autoMapZoom is null");
            Statistic.ofString("onAutoMapZoom", "autoMapZoom is null").logWithLevel("tbt_callback", 2);
            return;
        }
        ICommonData commonData = this.callManager.get(ICommonData.class);
        if (null == commonData) {
            Statistic.newEntity().monitor(getClass(), "onAutoMapZoom", "commonData is null");
            Statistic.ofString("onAutoMapZoom", "commonData is null").logWithLevel("tbt_callback", 2);
            return;
        }
        com.meituan.sankuai.navisdk.tbt.model.NaviPath naviPath = commonData.getCurrentPath();
        NaviLatLng naviLatLng = autoMapZoom.getPoint();
        if (null == naviLatLng) {
            Statistic.ofString("onAutoMapZoom", "point is null").logWithLevel("tbt_callback", 2);
            Statistic.newEntity().monitor(getClass(), "onAutoMapZoom", "point is null");
            return;
        }
        // The engine coordinate is converted to a map LatLng so that locateCoordIndex can find the
        // matching point on the current path.
        LatLng latLng = new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
        // The engine coordinate index is mapped to an SDK path index, as done for location
        // matching.
        int coordIndex = NaviPathPointMapHelper.locateCoordIndex(naviPath, autoMapZoom.getCoordIndex(), latLng,
                "getAutoMapZoom");

        // The level guide model pairs the raw zoom data with the mapped index. It is checked, then
        // cached through the CommonData editor.
        LevelGuideModel levelGuideModel = new LevelGuideModel(autoMapZoom, coordIndex);

        AutoZoomRaptor.checkLevelGuide(this.callManager, levelGuideModel);

        CommonData.CommonDataEditor dataEditor = this.callManager.get(CommonData.CommonDataEditor.class);
        if (dataEditor != null) {
            dataEditor.setLevelGuideModel(levelGuideModel);
        }

        // The debugger listener receives the raw engine zoom object, not the level guide model.
        this.callManager.get(INavigateDebugger.class).getListener().onAutoMapZoom(autoMapZoom);
    }

    /**
     * 平行道路状态
     */
    @Override
    public void onParallelStateUpdate(LocParaRoadsInfo parallelInfo) {
        // A null parallel-road info is reported as an error but not filtered out: it is still
        // converted, cached and forwarded.
        RaptorHelper.reportErrorIfNull("mt_navi_parallel_road_error", "LocParaRoadsInfo", parallelInfo);
        ParallelRoadListenerImpl listener = this.callManager.get(ParallelRoadListenerImpl.class);

        CommonData.CommonDataEditor commonDataEditor = this.callManager.get(CommonData.CommonDataEditor.class);

        // The status is converted once; the cache and the listener get the same result.
        NaviParallelRoadStatus parallelRoadStatus = ConvertUtils.convertParallelRoadStatus(parallelInfo);
        if (null != commonDataEditor) {
            commonDataEditor.setParallelRoadStatus(parallelRoadStatus);
        }

        if (null != listener) {
            listener.onParallelRoadStatus(parallelRoadStatus);
        }
    }

    @Override
    public void onHoverWindowInfo(HoverWindowInfo hoverWindowInfo) {
        // Hover window info is forwarded without conversion.
        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onHoverWindowInfo(hoverWindowInfo);
        }
    }

    @Override
    public void onRoadNameBubble(RoadNameBubble[] roadNameBubbles) {
        // Road name bubbles are cached and forwarded as the raw engine array.
        CommonData.CommonDataEditor dataEditor = this.callManager.get(CommonData.CommonDataEditor.class);
        if (dataEditor != null) {
            dataEditor.setRoadNameBubbles(roadNameBubbles);
        }

        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onRoadNameBubble(roadNameBubbles);
        }
    }

    /**
     * 道路限速
     * @param speedLimit 道路限速
     */
    @Override
    public void onRoadSpeedLimit(int speedLimit) {
        // The limit is cached before the listener is called, so listeners that read CommonData see
        // the new value.
        Statistic.ofString("type", "onRoadSpeedLimit").putInt("speedLimit", speedLimit).logWithLevel("tbt_callback", 2);

        CommonData.CommonDataEditor dataEditor = this.callManager.get(CommonData.CommonDataEditor.class);
        if (dataEditor != null) {
            dataEditor.setRoadSpeedLimit(speedLimit);
        }

        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            listener.onRoadSpeedLimit(speedLimit);
        }
    }

    @Override
    public void onCollectStart(
            com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData commonData,
            CollectStartInfo[] collectStartInfos
    ) {
        // Collect-start data is handled like the other safety callbacks: the engine CommonData
        // passes through and the array is converted to a list.
        NaviSafetyListenerImpl naviSafetyListenerImpl = this.callManager.get(NaviSafetyListenerImpl.class);
        if (null != naviSafetyListenerImpl) {
            naviSafetyListenerImpl.onSafetyCollectStart(commonData, ConvertUtils.collectStartInfoList(collectStartInfos));
        }
    }

    @Override
    public void onCollectEnd(
            com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData commonData,
            CollectEndInfo[] collectEndInfo
    ) {
        // Collect-end data is converted and forwarded through the same safety listener.
        NaviSafetyListenerImpl naviSafetyListenerImpl = this.callManager.get(NaviSafetyListenerImpl.class);
        if (null != naviSafetyListenerImpl) {
            naviSafetyListenerImpl.onSafetyCollectEnd(commonData, ConvertUtils.collectEndInfoList(collectEndInfo));
        }
    }

    @Override
    public void onSafetyEvents(
            com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData commonData,
            SafetyEvent[] safetyEventArray
    ) {
        // Safety events follow the same pass-through-and-convert pattern.
        NaviSafetyListenerImpl naviSafetyListenerImpl = this.callManager.get(NaviSafetyListenerImpl.class);
        if (null != naviSafetyListenerImpl) {
            naviSafetyListenerImpl.onSafetyEvent(commonData, ConvertUtils.safetyEventList(safetyEventArray));
        }
    }

    @Override
    public void onSafetyWarning(
            com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData commonData,
            SafetyWarning[] safetyWarnings
    ) {
        // Safety warnings reach the safety listener as onWarningInfo.
        NaviSafetyListenerImpl naviSafetyListenerImpl = this.callManager.get(NaviSafetyListenerImpl.class);
        if (null != naviSafetyListenerImpl) {
            naviSafetyListenerImpl.onWarningInfo(commonData, ConvertUtils.safetyWarningList(safetyWarnings));
        }
    }

    @Override
    public void onUpdateEntranceAndExitInfo(EntranceAndExitInfo allEntranceAndExitInfo, EntranceAndExitInfo arrowEntranceAndExitInfo) {
        // Each of the four engine coordinate indexes is mapped to a shape point index of the
        // current path. A null info stores null, which clears the previously cached index.
        com.meituan.sankuai.navisdk.tbt.model.NaviPath currentPath = this.callManager.get(ICommonData.class).getCurrentPath();
        NaviStartEndIndex naviStartEndIndex = null;
        if (null != allEntranceAndExitInfo) {
            int preEndIndex = NaviPathPointMapHelper.getShapePointIndex(currentPath, allEntranceAndExitInfo.getPreEndCoordIndex(), "onUpdateEntranceAndExitInfo - PreEndCoordIndex");
            int entranceIndex = NaviPathPointMapHelper.getShapePointIndex(currentPath, allEntranceAndExitInfo.getEntranceCoordIndex(), "onUpdateEntranceAndExitInfo - EntranceCoordIndex");
            int exitIndex = NaviPathPointMapHelper.getShapePointIndex(currentPath, allEntranceAndExitInfo.getExitCoordIndex(), "onUpdateEntranceAndExitInfo - ExitCoordIndex");
            int nextStartIndex = NaviPathPointMapHelper.getShapePointIndex(currentPath, allEntranceAndExitInfo.getNextStartCoordIndex(), "onUpdateEntranceAndExitInfo - NextStartCoordIndex");
            naviStartEndIndex = new NaviStartEndIndex(preEndIndex, entranceIndex, exitIndex, nextStartIndex);
        }
        // The full entrance and exit indexes are stored before the arrow indexes are computed.
        this.callManager.get(CommonData.CommonDataEditor.class).setStartEndIndex(naviStartEndIndex);

        NaviArrowStartEndIndex naviArrowStartEndIndex = null;
        if (null != arrowEntranceAndExitInfo) {
            int preEndIndex = NaviPathPointMapHelper.getShapePointIndex(currentPath, arrowEntranceAndExitInfo.getPreEndCoordIndex(), "onUpdateEntranceAndExitInfo - PreEndCoordIndex");
            int entranceIndex = NaviPathPointMapHelper.getShapePointIndex(currentPath, arrowEntranceAndExitInfo.getEntranceCoordIndex(), "onUpdateEntranceAndExitInfo - EntranceCoordIndex");
            int exitIndex = NaviPathPointMapHelper.getShapePointIndex(currentPath, arrowEntranceAndExitInfo.getExitCoordIndex(), "onUpdateEntranceAndExitInfo - ExitCoordIndex");
            int nextStartIndex = NaviPathPointMapHelper.getShapePointIndex(currentPath, arrowEntranceAndExitInfo.getNextStartCoordIndex(), "onUpdateEntranceAndExitInfo - NextStartCoordIndex");
            naviArrowStartEndIndex = new NaviArrowStartEndIndex(preEndIndex, entranceIndex, exitIndex, nextStartIndex);
        }
        // The consistency check runs only when both infos are present and fully set.
        if (isEntranceAndExitValid(allEntranceAndExitInfo, arrowEntranceAndExitInfo)) {
            NaviCallbackRaptor.checkStartEndIndex(this.callManager, naviStartEndIndex, naviArrowStartEndIndex);
        }
        // The arrow indexes are cached whether or not the check ran.
        this.callManager.get(CommonData.CommonDataEditor.class).setArrowStartEndIndex(naviArrowStartEndIndex);

        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        if (null != listener) {
            // The listener receives the raw engine infos; the mapped indexes are available only
            // through CommonData.
            listener.onUpdateEntranceAndExitInfo(allEntranceAndExitInfo, arrowEntranceAndExitInfo);
        }
    }

    /**
     * True only when both infos are non-null and none of their eight coordinate indexes is -1.
     * Example: an arrow info whose exit index is -1 makes it false, and the start-end check is
     * skipped.
     */
    private boolean isEntranceAndExitValid(EntranceAndExitInfo info, EntranceAndExitInfo arrowInfo){
        return info != null && arrowInfo != null
                && info.getEntranceCoordIndex() != -1 && info.getNextStartCoordIndex() != -1 && info.getExitCoordIndex() != -1 && info.getPreEndCoordIndex() != -1
                && arrowInfo.getEntranceCoordIndex() != -1 && arrowInfo.getNextStartCoordIndex() != -1 && arrowInfo.getExitCoordIndex() != -1 && arrowInfo.getPreEndCoordIndex() != -1;
    }

    @Override
    public void onUpdateGpsSignalStrength(int gpsStrength) {
        // The raw strength is logged and checked before any adjustment.
        Statistic.ofString("onUpdateGpsSignalStrength", "gpsQualityStatus:" + gpsStrength).logWithLevel("tbt_callback", 2);
        NaviCallbackRaptor.checkGpsSignalStrength(gpsStrength);

        // Custom navi type forces the value to 3, and both the cache and the listener receive the
        // adjusted value.
        int finalGpsStrength = adjustGpsQuality(gpsStrength);

        NavigationListenerImpl listener = this.callManager.get(NavigationListenerImpl.class);
        CommonData.CommonDataEditor dataEditor = this.callManager.get(CommonData.CommonDataEditor.class);
        if (null != dataEditor) {
            dataEditor.setGpsSignalStrength(finalGpsStrength);
        }

        if ((null != listener)) {
            listener.onUpdateGpsSignalStrength(finalGpsStrength);
        }
    }
}
