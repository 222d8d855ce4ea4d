/*
 * Inspects API responses for verification challenges and either lets them pass or takes them over.
 * interrupt reports malformed responses and selected HTTP error codes, then parseMtsiInfo extracts
 * the challenge details. A qualifying 452 or a 418 response with valid details starts the
 * verification flow with a listener, while invalid details go back to the request handler as a
 * failure. The listeners map, keyed by request code, holds each pending listener until it
 * resolves, and a successful verification re-executes the original request on the main thread
 * after a one-second delay.
 */
package com.meituan.android.risk.mapi.interceptors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.interceptors.MapiInterceptorManager;
import com.dianping.dataservice.mapi.utils.YodaConfig;
import com.meituan.android.common.dfingerprint.DFPConfigs;
import com.meituan.android.common.dfingerprint.network.ContentType;
import com.meituan.android.risk.mapi.bean.MtsiInfo;
import com.meituan.android.risk.mapi.monitor.report.RiskCommonReport;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 拦截Yoda响应体
 */
public class RiskMapiResponseInterceptor implements MapiInterceptorManager.MapiResponseInterrupter {
    private final Context context;
    /**
     * Pending verification listeners keyed by request code; a repeated request code replaces the
     * earlier entry, and each callback removes its own entry.
     */
    HashMap<String, YodaResponseListener> listeners;
    /**
     * Bound to the main looper, so retried requests are started on the main thread.
     */
    Handler handler;
    /**
     * Delay before a request is re-executed after successful verification.
     */
    private final int DELAY_MS = 1000;

    public RiskMapiResponseInterceptor(Context context) {
        this.context = context;
        this.listeners = new HashMap<>();
        this.handler = new Handler(Looper.getMainLooper());
        // Initialises the shared verification config that interrupt later queries for
        // isPopEnabled.
        YodaConfig.getInstance().initialize();
    }

    /**
     * For 452, fields come straight from the body's code and customData, and JSON errors leave the
     * defaults. For other statuses, details are parsed only when the sec-yoda-check header is true
     * and the content type is absent or JSON; otherwise an instance holding just the status is
     * returned. A null result occurs only when that header check passes but the body fails
     * MtsiInfo.parse.
     */
    private MtsiInfo parseMtsiInfo(MApiResponse mApiResponse) {
        MtsiInfo instance = new MtsiInfo();
        instance.statusCode = mApiResponse.statusCode();
        if (instance.statusCode == MtsiInfo.STATUS_CODE_VERIFY) {
            try {
                JSONObject jsonObject = new JSONObject(mApiResponse.message().content());
                JSONObject customData = jsonObject.getJSONObject(MtsiInfo.CUSTOM_DATA);
                instance.requestCode = customData.optString(MtsiInfo.REQUEST_CODE);
                // If customData is missing, getJSONObject throws before code is set, leaving code
                // at -1 so the challenge counts as invalid.
                instance.code = jsonObject.getInt(MtsiInfo.CODE);
            } catch (JSONException ignore) {
            }
            return instance;
        }
        try {
            String checkHeaderValue = "";
            String contentTypeValue = null;
            if (mApiResponse.headers() != null) {
                for (NameValuePair pair : mApiResponse.headers()) {
                    if (pair == null) {
                        continue;
                    }

                    // Header names are matched case-insensitively, and if a header repeats, the
                    // last value wins.
                    if (pair.getName().equalsIgnoreCase("sec-yoda-check")) {
                        checkHeaderValue = pair.getValue();
                    }
                    if (pair.getName().equalsIgnoreCase("Content-Type")) {
                        contentTypeValue = pair.getValue();
                    }
                }
            }
            // checkHeaderValue starts as an empty string, so a missing header also returns the
            // status-only instance.
            if (!checkHeaderValue.equalsIgnoreCase("true")) {
                return instance;
            }
            if (!TextUtils.isEmpty(contentTypeValue) && !contentTypeValue.contains(DFPConfigs.getContentType(ContentType.application_json))) {
                return instance;
            }
            String message = mApiResponse.message().content();
            instance = MtsiInfo.parse(message);
            if (instance != null) {
                instance.statusCode = mApiResponse.statusCode();
            }
        } catch (Exception e) {

        }
        return instance;
    }

    /**
     * Maps selected HTTP statuses to report codes; any other status leaves the code at 0 and
     * nothing is reported.
     */
    private void reportHttpError(MApiResponse mApiResponse, String originUrl) {
        if (mApiResponse == null) {
            return;
        }
        int errorCode = 0;
        switch (mApiResponse.statusCode()) {
            // A 403 starts at 14031 and is refined by headers: x-ufe-forbidden gives 1403,
            // x-forbid-reason gives 14030, and the last matching header in list order decides. For
            // example, headers [x-ufe-forbidden, x-forbid-reason] end at 14030.
            case HttpURLConnection.HTTP_FORBIDDEN:
                errorCode = 14031;
                try {
                    List<NameValuePair> headers = mApiResponse.headers();
                    if (headers != null) {
                        for (NameValuePair pair : headers) {
                            if (pair == null) {
                                continue;
                            }
                            // Only the all-lowercase and the exact capitalised spellings match
                            // here, unlike the case-insensitive match in parseMtsiInfo.
                            if ("x-ufe-forbidden".equals(pair.getName()) || "X-UFE-Forbidden".equals(pair.getName())) {
                                errorCode = 1403;
                                continue;
                            }
                            if ("x-forbid-reason".equals(pair.getName()) || "X-Forbid-Reason".equals(pair.getName())) {
                                errorCode = 14030;
                            }
                        }
                    }
                } catch (Exception e) {
                    errorCode = 14031;
                }
                break;
            case MtsiInfo.STATUS_CODE_RISK:
                errorCode = 1418;
                break;
            case 414:
                errorCode = 1414;
                break;
            case 431:
                errorCode = 1431;
                break;
            case HttpURLConnection.HTTP_MOVED_TEMP:
                errorCode = 1302;
                break;
        }
        if (errorCode != 0) {
            RiskCommonReport.reportWithUrl("risk_http_error_code", errorCode, 0, originUrl, 100);
        }
    }

    /**
     * Returns true when this interceptor takes the response over, either by starting verification
     * or by reporting the failure itself; false lets normal delivery continue.
     */
    @Override
    public boolean interrupt(MApiService apiService, final MApiRequest apiRequest, final RequestHandler requestHandler, final MApiResponse apiResponse) {
        String url = "";
        if (apiResponse == null) {
            if (apiRequest != null) {
                url = apiRequest.url();
            }
            // A missing response is reported and passed through.
            RiskCommonReport.reportWithUrl("risk_response_bad", 900, 0, url, 100);
            return false;
        }
        // Responses with no headers, or a status of 400 or above with no result, are reported but
        // still examined below.
        if (apiResponse.headers() == null || (apiResponse.statusCode() >= 400 && apiResponse.result() == null)) {
            if (apiRequest != null) {
                url = apiRequest.url();
            }
            RiskCommonReport.reportWithUrl("risk_response_bad", 900, 0, url, 100);
        }
        reportHttpError(apiResponse, apiRequest != null ? apiRequest.url() : "");
        MtsiInfo mtsiInfo = parseMtsiInfo(apiResponse);
        // 非Yoda
        if (mtsiInfo == null) {
            // A null here means the challenge header was present but the body failed validation.
            RiskCommonReport.report("risk_parse_mtsi_fail", 900, 0, 100);
            return false;
        }
        // 拦截Yoda事件
        if (mtsiInfo.statusCode == MtsiInfo.STATUS_CODE_VERIFY && YodaConfig.getInstance().isPopEnabled() && apiRequest.isFromCache()) {
            if (mtsiInfo.isYodaCodeValid()) {
                YodaResponseListener yodaResponseListener = createYodaListener(apiService, apiRequest, requestHandler, apiResponse);
                // 添加requestCode到监听Map
                YodaConfirm.interceptConfirm(context, mtsiInfo.requestCode, yodaResponseListener);
                // Registered after the flow starts; the listener's callbacks remove this entry.
                listeners.put(mtsiInfo.requestCode, yodaResponseListener);
            } else {
                // 异常数据，单独上报处理
                RiskCommonReport.report("risk_parse_mtsi_fail", 900, 0, 100);
                // 发生异常，直接将MTSI回传上层业务处理
                requestHandler.onFailure(apiRequest, apiResponse);
            }
            return true;
        }

        // 拦截native Yoda事件
        if (mtsiInfo.statusCode == MtsiInfo.STATUS_CODE_RISK) {
            if (mtsiInfo.isNativeYodaReady()) {
                YodaResponseListener yodaResponseListener = createYodaListener(apiService, apiRequest, requestHandler, apiResponse);
                YodaConfirm.interceptConfirm(context, mtsiInfo.requestCode, yodaResponseListener);
                // 添加requestCode到监听Map
                listeners.put(mtsiInfo.requestCode, yodaResponseListener);
            } else {
                // 异常数据，单独上报处理
                RiskCommonReport.report("risk_parse_mtsi_fail", 900, 0, 100);
                // 发生异常，直接将MTSI回传上层业务处理
                requestHandler.onFailure(apiRequest, apiResponse);
            }
            return true;
        }
        return false;
    }

    /**
     * Each listener captures the original request, handler and response, so any outcome can either
     * retry the request or deliver the original response as a failure.
     */
    private YodaResponseListener createYodaListener(final MApiService apiService, final MApiRequest apiRequest, final RequestHandler requestHandler, final MApiResponse apiResponse) {
        return new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String data) {
                // 验证结束时回调这里，此时需要重新执行MApi请求
                if (handler != null) {
                    // The retry is posted rather than run directly, so it starts on the main
                    // thread one second later; the map entry is removed right away, before the
                    // retry runs.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Yoda成功情况下，重新请求并将结果返回
                            if (apiService != null) {
                                apiService.exec(apiRequest, requestHandler);
                            }
                        }
                    }, DELAY_MS);
                }
                if (listeners != null) {
                    listeners.remove(requestCode);
                }
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                // failure 派发回正常数据体
                if (requestHandler != null) {
                    // Verification errors hand the original challenge response to the handler as a
                    // failure.
                    requestHandler.onFailure(apiRequest, apiResponse);
                }
                // Every outcome clears its listener, so the map holds only unresolved challenges.
                if (listeners != null) {
                    listeners.remove(requestCode);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                // 取消验证时将原响应作为失败回传
                if (requestHandler != null) {
                    requestHandler.onFailure(apiRequest, apiResponse);
                }
                if (listeners != null) {
                    listeners.remove(requestCode);
                }
            }
        };
    }
}
