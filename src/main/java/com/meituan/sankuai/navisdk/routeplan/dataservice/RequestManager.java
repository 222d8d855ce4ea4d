/*
 * Turns NaviRouteOptions into route, road-network, traffic, traffic-light or road-matching HTTP
 * calls and sends them asynchronously through RetrofitService. It reports timing and size metrics
 * for each call, then hands the result to the INaviRouteListener. Calls are kept in pendingCalls
 * under their request id so that cancelRequest can find them while they are in flight. init() must
 * run before requestRoute; until then retrofitService is null and requests are silently dropped.
 * setRouteListener must also be called before any response arrives, because both callbacks
 * dereference the listener.
 */
package com.meituan.sankuai.navisdk.routeplan.dataservice;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.infrastructure.request.ReportInterceptor;
import com.meituan.sankuai.navisdk.infrastructure.request.URLProvider;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.CallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.HeaderProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RequestBodyBuilderProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk.tbt.model.response.NaviRouteResponse;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.MapUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.Response;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专用于发起网络请求
 */
public class RequestManager {

    private static final String TAG = "RequestManager";
    @NonNull
    private final URLProvider urlProvider = new URLProvider();
    /**
     * Null until init() runs. Each call to init replaces it with a new service, and calls already
     * enqueued keep using the old one.
     */
    private RetrofitService retrofitService;
    /**
     * Maps a request id to its in-flight call. A second request with the same id overwrites the
     * first entry. Entries are removed in the response and failure callbacks, not by
     * cancelRequest.
     */
    private final Map<Integer, Call<NaviRouteResponse>> pendingCalls = new HashMap<>();
    @NonNull
    private final CallManager callManager;
    /**
     * Read when a callback fires, not when the request is sent, so the listener set at response
     * time is the one notified.
     */
    private INaviRouteListener routeListener;

    public RequestManager(@NonNull CallManager callManager) {
        this.callManager = callManager;
    }

    /**
     * Returns null when the options are null or the server type is not 1 to 5. sendRequest then
     * drops the request without notifying the listener.
     */
    private Call<NaviRouteResponse> createCall(NaviRouteOptions naviRouteOptions,
            @NonNull RetrofitService service) {
        if (naviRouteOptions == null) {
            return null;
        }
        //灰度测试
        URLProvider.serverTag = SettingStorage.getStringSetting("custom_set", "");
        URLProvider.serverOverride = SettingStorage.getStringSetting("custom_lane", "");
        Map<String, String> headerMap = new HashMap<>();

        // On production and staging, the cell header is sent only when a server tag is set.
        if (URLProvider.baseUrl.equals(URLProvider.PROD_URL) && !TextUtils.isEmpty(URLProvider.serverTag)) {
            // 线上环境只携带泳道参数
            headerMap.put("M-TransferContext-INF-CELL", URLProvider.serverTag);
        }
        if (URLProvider.baseUrl.equals(URLProvider.STAGE_URL) && !TextUtils.isEmpty(URLProvider.serverTag)) {
            headerMap.put("M-TransferContext-INF-CELL", URLProvider.serverTag);
        }
        // On the test URL, one header is chosen by priority: the smoke-test tag, then the stored
        // lane override as the swimlane header, then the server tag as the cell header. With the
        // smoke tag off, an empty override and tag "abc", only the cell header "abc" is sent.
        if (URLProvider.baseUrl.equals(URLProvider.TEST_URL)) {
            if (Navigator.getInstance().getDebugger().isTagEnabled("sp_smoke")) {
                headerMap.put("x-shepherd-swimlane", "2943-czqob"); //冒烟测试环境泳道参数
            } else {
                if (!TextUtils.isEmpty(URLProvider.serverOverride)) {
                    headerMap.put("x-shepherd-swimlane", URLProvider.serverOverride);
                } else if (!TextUtils.isEmpty(URLProvider.serverTag)) {
                    headerMap.put("M-TransferContext-INF-CELL", URLProvider.serverTag);
                }
            }
        }
        // Server type selects the endpoint family and travel mode selects the variant, with any
        // mode other than Riding or Walking treated as driving. For example, type 2 with Walking
        // posts to "direction/walking/roadnet". All branches pass the same query params, body and
        // headers.
        switch (naviRouteOptions.getServerType()) {
            // 路径规划
            case 1: {
                switch (naviRouteOptions.getNaviRouteMode()){
                    case Riding:
                        return service.ridingRouteApi.ridingRoute(
                                naviRouteOptions.getKvParams(),
                                buildRequestBody(naviRouteOptions.getPostBody()),
                                headerMap
                        );
                    case Walking:
                        return service.walkingRouteApi.walkingRoute(
                                naviRouteOptions.getKvParams(),
                                buildRequestBody(naviRouteOptions.getPostBody()),
                                headerMap
                        );
                    default:
                        return service.drivingRouteApi.drivingRoute(
                                naviRouteOptions.getKvParams(),
                                buildRequestBody(naviRouteOptions.getPostBody()),
                                headerMap
                        );
                }
            }
            case 2: {
                switch (naviRouteOptions.getNaviRouteMode()) {
                    case Riding:
                        return service.ridingRLinkApi.ridingRLinkRoute(
                                naviRouteOptions.getKvParams(),
                                buildRequestBody(naviRouteOptions.getPostBody()),
                                headerMap
                        );
                    case Walking:
                        return service.walkingRLinkApi.walkingRLinkRoute(
                                naviRouteOptions.getKvParams(),
                                buildRequestBody(naviRouteOptions.getPostBody()),
                                headerMap
                        );
                    default:
                        return service.drivingRLinkApi.drivingRLinkRoute(
                                naviRouteOptions.getKvParams(),
                                buildRequestBody(naviRouteOptions.getPostBody()),
                                headerMap
                        );
                }
            }

            // Traffic condition has a single endpoint, so travel mode is ignored for type 3.
            case 3:
                return service.trafficApi.getRouteCondition(
                        naviRouteOptions.getKvParams(),
                        buildRequestBody(naviRouteOptions.getPostBody()),
                        headerMap
                );
            case 4: {
                switch (naviRouteOptions.getNaviRouteMode()) {
                    case Riding:
                        return service.ridingTrafficLightApi.trafficLightStatus (
                                naviRouteOptions.getKvParams(),
                                buildRequestBody(naviRouteOptions.getPostBody()),
                                headerMap
                        );
                    case Walking:
                        return service.walkingTrafficLightApi.trafficLightStatus (
                                naviRouteOptions.getKvParams(),
                                buildRequestBody(naviRouteOptions.getPostBody()),
                                headerMap
                        );
                    default:
                        return service.drivingTrafficLightApi.trafficLightStatus(
                                naviRouteOptions.getKvParams(),
                                buildRequestBody(naviRouteOptions.getPostBody()),
                                headerMap
                        );
                }
            }
            case 5:{
                switch (naviRouteOptions.getNaviRouteMode()) {
                    case Riding:
                        return service.ridingMatchRoadApi.matchRoad(
                                naviRouteOptions.getKvParams(),
                                buildRequestBody(naviRouteOptions.getPostBody()),
                                headerMap
                        );
                    case Walking:
                        return service.walkingMatchRoadApi.matchRoad(
                                naviRouteOptions.getKvParams(),
                                buildRequestBody(naviRouteOptions.getPostBody()),
                                headerMap
                        );
                    default:
                        return service.drivingMatchRoadApi.matchRoad(
                                naviRouteOptions.getKvParams(),
                                buildRequestBody(naviRouteOptions.getPostBody()),
                                headerMap
                        );
                }
            }
            default: {
            }
            return null;
        }
    }

    /**
     * Always sends a JSON-typed body encoded as UTF-8. A null or empty postBody becomes a
     * zero-length body, so its content length reported later is 0.
     */
    private RequestBody buildRequestBody(String postBody) {

        RequestBody body;
        if (TextUtils.isEmpty(postBody)) {
            body = RequestBodyBuilderProxy.build("".getBytes(StandardCharsets.UTF_8), "application/json");
        } else {
            body = RequestBodyBuilderProxy.build(postBody.getBytes(StandardCharsets.UTF_8), "application/json");
        }
        return body;
    }

    /**
     * Builds the metrics key for route requests by replacing a known route URL with "t" plus the
     * route type and the path. For example, type "2" with a driving URL gives
     * "t2/direction/driving/v1". Unmatched URLs and empty input are returned unchanged.
     */
    private String rewriteUrl(String routeType, String rewriteUrlStr) {
        if (TextUtils.isEmpty(rewriteUrlStr)) {
            return rewriteUrlStr;
        }
        String reporturlStr = rewriteUrlStr;
        if (rewriteUrlStr.contains("direction/driving/v1")) {
            reporturlStr = "t" + routeType + "/direction/driving/v1";
        }
        if (rewriteUrlStr.contains("direction/riding/navi_riding")) {
            reporturlStr = "t" + routeType + "/direction/riding/navi_riding";
        }
        if (rewriteUrlStr.contains("direction/walking/navi")) {
            reporturlStr = "t" + routeType + "/direction/walking/navi";
        }

        return reporturlStr;
    }

    /**
     * Returns a TraceInfo for the first header named exactly "M-TraceId" (a case-sensitive match).
     * Returns null when there is no response or no such header.
     */
    private TraceInfo extractTraceInfo(Response<NaviRouteResponse> response) {
        if (response == null) {
            return null;
        }
        List<HeaderProxy> headers = HeaderProxy.getHeaders(response);
        for (int k = 0; k < ListUtils.listSize(headers); k++) {
            HeaderProxy h = ListUtils.getListElement(headers, k);
            if (h!=null && TextUtils.equals("M-TraceId", h.getName())) {
                return new TraceInfo(h.getValue());
            }
        }
        return null;
    }

    /**
     * Writes "test" only in cloud-test runs. Otherwise the stored server tag is left as it is.
     */
    private void updateServerTag(){ // 更新服务器环境
        InfoProvider infoProvider = Navigator.getInstance().getInfoProvider();
        if (infoProvider != null && infoProvider.isCloudTest()){
            SettingStorage.setStringSetting("change_server_tag", "test");
        }
    }

    /**
     * A null service, null options or an unsupported server type all end the request here with no
     * callback to the listener.
     */
    private void sendRequest(final NaviRouteOptions naviRouteOptions,
            final RetrofitService apiService) {
        if (apiService == null) {
            return;
        }

        if (naviRouteOptions == null) {
            return;
        }
        if (NaviLog.isLogEnabled()) {
            NaviLog.errorWithTag("request", "ServerType:" + naviRouteOptions.getServerType());
        }
        Call<NaviRouteResponse> call = createCall(naviRouteOptions, apiService);
        if (call == null) {
            return;
        }
        final int reqId = naviRouteOptions.getReqId();

        // The call is registered before it is enqueued, so cancelRequest can reach it as soon as
        // sendRequest returns.
        pendingCalls.put(reqId, call);

        // Start time for the timeUsed value reported by both callbacks.
        final long startTime = System.currentTimeMillis();

        RetrofitProxy.enqueue(call, new CallbackProxy<NaviRouteResponse>() {
            @Override
            public void onResponse(Call<NaviRouteResponse> call,
                    Response<NaviRouteResponse> response) {
                long timeUsed = System.currentTimeMillis() - startTime;
                if (pendingCalls.containsKey(reqId)) {
                    pendingCalls.remove(reqId);
                }
                // All metric reporting is wrapped here so that a reporting error is only printed
                // and the listener is still notified below.
                try {
                    int boundRequestLength = 0;
                    if (call != null && call.request() != null && call.request().body() != null) {
                        boundRequestLength = (int) call.request().body().contentLength();
                    }
                    String reporturlStr = call.request().url();

                    String routeTypeStr = null;
                    // Only route requests (type 1) have their URL rewritten into a per-route-type
                    // key. Other types report the full request URL.
                    if (naviRouteOptions.getServerType() == 1) {
                        Object routeType = naviRouteOptions.getKvSdkParams().get("RouteType");
                        // String concatenation turns a missing "RouteType" into "null", giving
                        // keys like "tnull/direction/driving/v1".
                        routeTypeStr ="" + routeType;
                        reporturlStr = rewriteUrl(routeTypeStr ,reporturlStr);
                    }

                    // -4 is the reported code when no response object was received. Otherwise the
                    // HTTP status code is used.
                    int errCode = -4;
                    int boundLength = 0;
                    String extraInfo = "";
                    if (response != null) {
                        extraInfo = ReportInterceptor.buildExtraInfo(
                                HeaderProxy.getHeaders(response), routeTypeStr);
                        errCode = response.code();
                    }
                    // When response data exists, the body is decoded and its status parsed. The
                    // status is reported offset by 10000, so a parsed 0 becomes 10000 and a parse
                    // result of -1 becomes 9999, which also triggers an extra error log.
                    if (response != null && response.body() != null && response.body().data != null) {
                        byte[] rawData = response.body().data;
                        if (rawData != null) {
                            boundLength = rawData.length;
                        }
                        String originData = ReportInterceptor.decodeBody(ReportInterceptor.getContentType(
                                HeaderProxy.getHeaders(response)), rawData);
                        int subCode = ReportInterceptor.parseStatus(originData);
                        if (subCode == -1) {
                            PluginManager.getInstance().reportErrorWithTags(reporturlStr, "", "onResponse_success"); //普通日志方式
                        }
                        ReportInterceptor.report(reporturlStr,
                                subCode + 10000,
                                timeUsed,
                                boundRequestLength,
                                boundLength,
                                extraInfo);
                    } else {
                        // Without response data, the HTTP code (or -4) is reported with a response
                        // length of 0.
                        if (errCode == -1) {
                            PluginManager.getInstance().reportErrorWithTags(reporturlStr, "errCode==-1", "onResponse_failure");// 普通日志方式
                        }
                        ReportInterceptor.report(reporturlStr, errCode, timeUsed, boundRequestLength, 0,
                                extraInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 获取 traceId
                TraceInfo traceInfo = extractTraceInfo(response);

                // A missing response or any non-200 status becomes error 10100. For example, HTTP
                // 500 gives the message "network code 500" with responseCode 500, and a missing
                // response gives -1.
                if (response == null || response.code() != 200) {
                    int code = -1;
                    if (response != null) {
                        code = response.code();
                    }
                    routeListener.onRouteFailure(naviRouteOptions.getServerType(),
                            new NaviError(10100,
                                    "network code " + code),
                            naviRouteOptions,
                            code,
                            traceInfo);
                    return;
                }

                // A 200 response with a null body reaches neither listener method.
                if (response.body() != null) {
                    routeListener.onRouteSuccess(
                            naviRouteOptions.getServerType(),
                            response,
                            naviRouteOptions,
                            traceInfo);
                }
            }


            @Override
            public void onFailure(final Call<NaviRouteResponse> call, Throwable t) {
                // In the failure path, the request URL is reported the same way as in onResponse,
                // with fixed code 9999, a response length of 0 and no extra info.
                String reporturlStr = call.request().url();
                long timeUsed = System.currentTimeMillis() - startTime;
                int boundRequestLength = (int) call.request().body().contentLength();

                if (naviRouteOptions.getServerType() == 1) {
                    Object routeType =naviRouteOptions.getKvSdkParams().get("RouteType");
                    String routeTypeStr ="" + routeType;
                    reporturlStr = rewriteUrl(routeTypeStr ,reporturlStr);
                }
                //普通日志方式
                PluginManager.getInstance().reportErrorWithTags(
                        reporturlStr, t != null ? t.getMessage() : "", "onFailure");
                ReportInterceptor.report(
                        reporturlStr,
                        9999,
                        timeUsed,
                        boundRequestLength,
                        0,
                        null);

                if (pendingCalls.containsKey(reqId)) {
                    pendingCalls.remove(reqId);
                }
                // Transport failures always pass code -1 and no trace info, since no response
                // headers exist.
                routeListener.onRouteFailure(
                        naviRouteOptions.getServerType(),
                        new NaviError(10100, t.getMessage()),
                        naviRouteOptions,
                        -1,
                        null);
            }
        });
        // The URL is logged only after enqueueing, as a debug aid.
        if (NaviLog.isLogEnabled()){
            Request r = call.request();
            NaviLog.debugWithTag(TAG, "Url:" + (r == null ? "null" : r.url()));
        }
    }

    /**
     * Cancels the call only if its id is still pending. The map entry is left in place, and
     * removing it is left to the callbacks.
     */
    public void cancelRequest(int reqId) {
        Call<NaviRouteResponse> call = null;
        if (pendingCalls != null && pendingCalls.containsKey(reqId)) {
            call = MapUtils.getMapValue(pendingCalls, reqId);
        }
        if (call == null) {
            return;
        }
        call.cancel();
    }

    /**
     * RetrofitService reads URLProvider.baseUrl when it is built, so it is created last, after the
     * server-tag update and the override step.
     */
    public void init() {
        updateServerTag(); //更新灰度泳道标记数据
        urlProvider.applyServerOverride();
        retrofitService = new RetrofitService();
    }

    /**
     * Does nothing before init(), because sendRequest returns when the service is null.
     */
    public void requestRoute(NaviRouteOptions naviRouteOptions) {
        sendRequest(naviRouteOptions, retrofitService);
    }

    public void setRouteListener(INaviRouteListener listener) {
        this.routeListener = listener;
    }

}
