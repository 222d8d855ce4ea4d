/*
 * Replays recorded navigation data by turning each playback record into calls on the navigation
 * engine. Most payloads (path, traffic, traffic lights, RLink) go as raw bytes to
 * INaviTbt.verifyTraceData, together with a JSON description of the original network request built
 * from the route options. Shared state lives in PlaybackConstants: setNaviMode publishes the task
 * set by setTaskPlayback, setRLinkData proceeds only while that task passes canUsePlayback, and
 * stopNavigation clears it. Services are fetched from the CallManager on each call, and overview
 * requests are forwarded to a registered listener.
 */
package com.meituan.sankuai.navisdk.playback.consumer;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.model.NaviPoint;
import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigatorInternal;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.location.CoordinateType;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.playback.data.LocationPlayback;
import com.meituan.sankuai.navisdk.playback.data.NaviPathPlayback;
import com.meituan.sankuai.navisdk.playback.data.OverviewPlayback;
import com.meituan.sankuai.navisdk.playback.data.PlayNaviManualPlayback;
import com.meituan.sankuai.navisdk.playback.data.RLinkPlayback;
import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk.playback.data.TrafficLightPlayback;
import com.meituan.sankuai.navisdk.playback.data.TrafficPlayback;
import com.meituan.sankuai.navisdk.playback.utils.DataConverterUtils;
import com.meituan.sankuai.navisdk.routeplan.IRoutePlanManager;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.utils.ConvertUtils;
import com.sankuai.andytools.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹回放的数据消费者，用于处理各种需要回放的数据
 */
public class PlaybackConsumer implements IPlaybackConsumer {
    private static final String TAG = "PlaybackConsumer";

    /**
     * HTTP OK code, sent with every replayed payload to verifyTraceData.
     */
    private final int statusCode = 200;
    @NonNull
    private final CallManager callManager;
    private final NavigatorInternal navigatorInternal;

    private OnOverviewListener overviewListener;
    /**
     * Task set by setTaskPlayback; calculateRoute dereferences its start and destination, so it
     * must be set first, and setNaviMode publishes it.
     */
    private TaskPlayback taskPlayback;
    /**
     * Most recent replayed location, after conversion and re-timestamping.
     */
    private NaviLocation lastLocation;
    /**
     * The CallManager argument is named activity but is stored as the service registry.
     */
    public PlaybackConsumer(@NonNull CallManager activity, NavigatorInternal navigatorInternal) {
        this.callManager = activity;
        this.navigatorInternal = navigatorInternal;
    }

    /**
     * 设置导航模式，并记录当前回放任务
     */
    @Override
    public void setNaviMode(int naviMode) {
        // Publishing the task here is what lets later setRLinkData calls pass canUsePlayback; if
        // setTaskPlayback has not run, null is published.
        PlaybackConstants.currentPlayback = taskPlayback;
        Navigator.getInstance().setRouteMode(DataConverterUtils.toNaviRouteMode(naviMode));
    }

    /**
     * 回放红绿灯数据
     *
     * @param data 红绿灯线上数据
     */
    @Override
    public void setTrafficLightData(TrafficLightPlayback data) {
        if (data == null || data.trafficLightDataBase64 == null) {
            return;
        }
        // The Base64 text itself is passed as bytes, not decoded.
        byte[] networkData = data.trafficLightDataBase64.getBytes();
        Map<String, String> params = new HashMap<>();
        // The recorded request and response times go inside the request JSON content, next to url,
        // body and reqId.
        params.put("requestTime", String.valueOf(data.trafficLightDataStartTime));
        params.put("responseTime", String.valueOf(data.trafficLightDataBackTime));
        JSONObject reqParamsJson = optionsToExtraData(data.naviRouteOptions, params);
        callManager.get(INaviTbt.class).verifyTraceData(reqParamsJson.toString().getBytes(), statusCode, networkData, new TraceInfo(null));
    }

    /**
     * 接收算路，算路后用回放的路径数据设置路径信息
     */
    @Override
    public void calculateRoute(NaviRouteOptions options, NaviPathPlayback naviPathPlayback) {
        Navigator.getInstance().setRouteOptions(options);
        // Start and destination come from the task index, not from the options; a missing
        // taskPlayback or indexInfo throws here.
        NaviRouteNode start = new NaviRouteNode(taskPlayback.indexInfo.startLatLng.latitude, taskPlayback.indexInfo.startLatLng.longitude);
        NaviRouteNode dest = new NaviRouteNode(taskPlayback.indexInfo.destLatLng.latitude, taskPlayback.indexInfo.destLatLng.longitude);
        // Copies the recorded selectedId and routeId into the shared playback state before the
        // engine is called.
        PlaybackConstants.playbackStartTime = naviPathPlayback.selectedId;
        PlaybackConstants.playbackId = naviPathPlayback.routeId;
        // Only the start point goes in the pass-point array; the destination is passed separately.
        NaviPoint[] pASS = new NaviPoint[]{ConvertUtils.toModelNaviPoint(start)};
        if (!TextUtils.isEmpty(naviPathPlayback.naviPathBase64Str)) {
            // The route request is issued first, then the recorded path payload is verified as its
            // network answer; with an empty payload no request is made and only an error is
            // logged.
            callManager.get(INaviTbt.class).calculateRouteWithPassPoints(options.getEngineMode(), pASS, ConvertUtils.toModelNaviPoint(dest), null, options);
            callManager.get(INaviTbt.class).verifyTraceData(buildOptionsJson(options).toString().getBytes(), statusCode,
                    naviPathPlayback.naviPathBase64Str.getBytes(), new TraceInfo(null));
        } else {
            LogUtils.logErrorToFile(TAG, "calculateRoute INaviTbt.setNetworkCallbackForPlayback failure: naviPathBase64Str == null");
        }
    }

    @Override
    public void selectMainPathId(String selectedId) {
        LogUtils.logInfo(TAG, "multiPath PlaybackConsumer   onSelectMainPathID:   " + selectedId);
        // Delegates straight to the engine's main-path switch with the given id.
        callManager.get(INaviTbt.class).changeNaviPathToMainPath(selectedId);
    }


    @Override
    public void setRouteSelectedId2(int naviRouteMode, NaviPathPlayback naviPathPlayback) {
        if (naviPathPlayback == null) {
            return;
        }
        LogUtils.logInfo(TAG, "onSetRouteSelectedId() called with: naviRouteMode = [" + naviRouteMode + "], naviPathPlayback = [" + naviPathPlayback + "]");
        // Any running route planning is stopped before the selection changes.
        callManager.get(IRoutePlanManager.class).stopRoutePlan();
        // A non-empty routeId takes precedence; selectedId is used only when there is no routeId
        // and it is not -1, and 0 is sent as 1, e.g. selectedId 0 gives setRouteTimeout(1) while 5
        // gives 5.
        if (!TextUtils.isEmpty(naviPathPlayback.routeId)) {
            LogUtils.logInfo(TAG, "onSetRouteSelectedId  selectRouteId() called with: selectRouteId = [" + naviPathPlayback.routeId + "]");

            navigatorInternal.selectRouteId(naviPathPlayback.routeId);
        } else if (naviPathPlayback.selectedId != -1L) {
            LogUtils.logInfo(TAG, "onSetRouteSelectedId  setRouteSelectedId() called with: selectedId = [" + naviPathPlayback.selectedId + "]");
            navigatorInternal.setRouteTimeout(naviPathPlayback.selectedId == 0 ? 1 : naviPathPlayback.selectedId);
        }
        // Re-sets the navigator's current path after the selection step.
        navigatorInternal.setPath(navigatorInternal.getCurrentPath());
    }

    /**
     * 设置定位数据
     */
    @Override
    public void setLocation(LocationPlayback location) {
        NaviLocation naviLocation = DataConverterUtils.toNaviLocation(location);
        // The recorded time is replaced by the current wall-clock time before the update.
        naviLocation.time = System.currentTimeMillis();
        lastLocation = naviLocation;
        // Replayed coordinates are submitted as GCJ.
        Navigator.getInstance().updateLocation(naviLocation, CoordinateType.GCJ);
    }

    /**
     * R连接数据
     */
    @Override
    public void setRLinkData(RLinkPlayback data) {
        // Dropped unless there is a payload and the published task passes canUsePlayback, which
        // fails after stopNavigation clears it.
        if (data == null || data.rLinkBase64Str == null || !PlaybackConstants.canUsePlayback(PlaybackConstants.currentPlayback)) {
            return;
        }
        LogUtils.logInfo(TAG, "⚠️setRLinkData() called with: versionMatch");
        callManager.get(INaviTbt.class).verifyTraceData(buildOptionsJson(data.naviRouteOptions).toString().getBytes(), statusCode,
                data.rLinkBase64Str.getBytes(), new TraceInfo(null));

    }

    @Override
    public void playNaviManual2(boolean playing, PlayNaviManualPlayback playback) {
        if (playback == null) {
            return;
        }
        LogUtils.logInfo(TAG, "⚠playNaviManual() called with: playback = [" + playback.toJson() + "]");
        // A non-null playback only gates the engine call; its content is logged.
        callManager.get(INaviTbt.class).playNaviManual();
    }

    /**
     * 多路径诱导
     */
    @Override
    public void setMultiPathsNaviMode2(boolean multiPathsNaviMode) {
        LogUtils.logInfo(TAG, "multiPath PlaybackConsumer   onSetMultiPathsNaviMode:   " + multiPathsNaviMode);
        callManager.get(INaviTbt.class).setMultiPathsNaviMode(multiPathsNaviMode);
    }

    /**
     * 设置路线数据  使用回放的数据
     */
    @Override
    public void setPathData(NaviRouteOptions options, NaviPathPlayback naviPathPlayback) {
        // naviPathPlayback must be non-null, since it is logged before the check; unlike
        // calculateRoute, no route request is issued and only the payload is verified.
        LogUtils.logInfo(TAG, "⚠setPathData() called with: naviPathPlayback = [" + naviPathPlayback.toJson() + "]");
        if (!TextUtils.isEmpty(naviPathPlayback.naviPathBase64Str)) {
            callManager.get(INaviTbt.class).verifyTraceData(buildOptionsJson(options).toString().getBytes(), statusCode,
                    naviPathPlayback.naviPathBase64Str.getBytes(), new TraceInfo(null));
        } else {
            LogUtils.logErrorToFile(TAG, "setPathData INaviTbt.setNetworkCallbackForPlayback failure: naviPathBase64Str == null");
        }
    }

    /**
     * 全览图
     */
    @Override
    public void setOverview(boolean overview, OverviewPlayback overviewPlayback) {
        if (overviewListener != null) {
            // A null playback yields 0 for both times; with no listener the request is ignored.
            int intervalTime = overviewPlayback != null ? overviewPlayback.animTime : 0;
            int recoverTime = overviewPlayback != null ? overviewPlayback.recoverTime : 0;
            overviewListener.onOverview(overview, intervalTime, recoverTime);
        }
    }

    @Override
    public void setTaskPlayback(TaskPlayback taskInfo) {
        this.taskPlayback = taskInfo;
    }

    /**
     * 设置路况数据  使用回放的数据
     */
    @Override
    public void setTrafficData(TrafficPlayback trafficData) {
        if (trafficData == null || trafficData.trafficDataBase64 == null) {
            return;
        }
        // Like the traffic-light payload, the Base64 text is sent undecoded, but with no timing
        // parameters.
        byte[] networkData = trafficData.trafficDataBase64.getBytes();
        callManager.get(INaviTbt.class).verifyTraceData(buildOptionsJson(trafficData.naviRouteOptions).toString().getBytes(), statusCode,
                networkData, new TraceInfo(null));
    }

    @Override
    public int setRouteData(PathInfo pathInfoPlayback, NetworkResult networkResult) {
        // Returns 0 without calling the engine when networkResult is null.
        if(networkResult != null){
            return callManager.get(INaviTbt.class).setRouteData(pathInfoPlayback, networkResult);
        }else {
            LogUtils.logErrorToFile(TAG, "calculateRoute INaviTbt.setRouteData failure: networkResult == null");
            return 0;
        }
    }

    /**
     * 停止导航
     */
    @Override
    public void stopNavigation() {
        // The playback flag is cleared before navigation stops and the published task after it, so
        // later RLink data is ignored.
        PlaybackConstants.playbackFlag = false;
        Navigator.getInstance().stopNavi(false);
        PlaybackConstants.currentPlayback = null;
    }

    /**
     * Request JSON with no extra parameters.
     */
    public JSONObject buildOptionsJson(NaviRouteOptions options) {
        return optionsToExtraData(options, null);
    }

    /**
     * Builds {"type":"network","content":{url, body, serverType, optional routeType, reqId, then
     * params}}; null options give an empty object, whose string form is {}.
     */
    public JSONObject optionsToExtraData(NaviRouteOptions options, Map<String, String> params) {
        if (options == null) {
            LogUtils.logErrorToFile(TAG, "⚠️OptionsToExtraData() called with: options = " + null);
            return new JSONObject();
        }
        JSONObject extraData = new JSONObject();
        LogUtils.logInfo(TAG, "⚠️OptionsToExtraData() called with: options = [" + options.getRequestParams() + "]");
        LogUtils.logInfo(TAG, "⚠️OptionsToExtraData() called with: options = [" + options.getServerType() + "]");
        LogUtils.logInfo(TAG, "⚠️OptionsToExtraData() called with: options = [" + options.getReqId() + "]");

        try {
            // 算路策略类型
            Double routeType = null;
            if (options.getKvSdkParams() != null) {
                // RouteType is read as a Double and truncated, e.g. 2.0 becomes "2".
                routeType = (Double) options.getKvSdkParams().get("RouteType");
            }
            JSONObject requestParams = new JSONObject();
            requestParams.put("url", options.getRequestParams());
            requestParams.put("body", options.getPostBody());
            requestParams.put("serverType", String.valueOf(options.getServerType()));
            if (routeType != null) {
                requestParams.put("routeType", String.valueOf(routeType.intValue()));
                LogUtils.logInfo(TAG, "⚠️OptionsToExtraData() called with: options = [" + routeType.intValue() + "]");
            }
            requestParams.put("reqId", String.valueOf(options.getReqId()));

            // Extra params are added last, so a key equal to an earlier one replaces it; null
            // entries are skipped.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry != null) {
                        requestParams.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            extraData.put("type", "network");
            extraData.put("content", requestParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logInfo(TAG, "⚠️OptionsToExtraData() called with: " + extraData);
        return extraData;
    }

    /**
     * 切换平行路
     */
    @Override
    public void switchParallelRoad(int index) {
        INaviTbt iNaviTbt = callManager.get(INaviTbt.class);
        // Skipped when no INaviTbt is available, unlike the other engine calls here.
        if (iNaviTbt != null) {
            iNaviTbt.switchParallelRoad(index);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void setOverviewListener(OnOverviewListener listener) {
        this.overviewListener = listener;
    }

    /**
     * Receives overview show or hide with the animation and recovery times from OverviewPlayback,
     * or 0 for both when none is given.
     */
    public interface OnOverviewListener {
        void onOverview(boolean show, int intervalTime, int recoverTime);
    }
}
