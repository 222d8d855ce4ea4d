/*
 * Sends a RequestConfig through the platform ApiService and turns the reply into one ApiCallback
 * call. It adds store identifiers from AccountService to the params and parses the body as JSON.
 * Only code 0 with a non-empty data field counts as success. Any other reply becomes onFailure
 * with the server code, REQUEST_FAILED when the body cannot be parsed, or
 * REQUEST_NETWORK_EXCEPTION when the request stream fails.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.network;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.RequestConfig;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * API执行器，使用现有的API服务执行请求
 */
public class ApiExecutor {

    private static final String TAG = "ApiExecutor";

    public static final int REQUEST_NETWORK_EXCEPTION = 30001;

    public static final int REQUEST_FAILED = 1;

    public static final int REQUEST_SUCCESSED = 0;

    private ApiService mService;

    public ApiExecutor() {
        mService = BundlePlatform.getService(ApiService.class);
    }

    private void appendCommonParams(Map<String, Object> params) {
        AccountService accountService = BundlePlatform.getService(AccountService.class);
        JSONObject store = accountService.getStoreInfo();
        // With no store info the request goes out without these keys; with it, each key is put
        // even when its value is null.
        if (store != null) {
            params.put("poiId", store.getString("poiId"));
            params.put("tenantId", store.getString("tenantId"));
            params.put("entityId", store.getString("entityId"));
            params.put("entityType", store.getString("entityType"));
            params.put("wmPoiId", store.getString("wmPoiId"));
        }
    }

    /**
     * 执行API请求
     *
     * @param requestConfig 请求配置
     * @param callback      回调
     */
    public void executeRequest(RequestConfig requestConfig, ApiCallback callback) {
        Map<String, Object> params;
        if (requestConfig.getParams() == null) {
            params = new HashMap<>();
        } else {
            // The config's own map is used directly, so the store keys are written into it and
            // stay there after the call.
            params = requestConfig.getParams();
        }
        appendCommonParams(params);
        mService.sendRequest(
                requestConfig.getUrl(),
                requestConfig.getMethod(),
                requestConfig.getHeaders(),
                params
        ).subscribe(response -> {
            try {
                JSONObject json = JSON.parseObject(response);
                if (json == null) {
                    callback.onFailure(REQUEST_FAILED, new JSONException("Response body is empty"));
                    return;
                }
                // A missing code becomes -1, so {"data":"x"} is reported as onFailure(-1, ...),
                // the same path as a non-zero server code.
                int code = json.containsKey("code") ? json.getIntValue("code") : -1;
                String data = json.getString("data");

                // data is read as a string, so a nested object arrives as its JSON text. An empty
                // or missing data field fails even when code is 0.
                if (code != 0 || TextUtils.isEmpty(data)) {
                    callback.onFailure(code, new Exception("Response code is not 0 or data is empty"));
                } else {
                    try {
                        // An exception thrown by the caller's onSuccess is logged and dropped, so
                        // it is never reported back as a failed request.
                        callback.onSuccess(data);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "onSuccess threw an exception", e);
                    }
                }
            } catch (JSONException e) {
                callback.onFailure(REQUEST_FAILED, e);
            }
        }, throwable -> {
            // Failures of the request stream itself, as opposed to a bad body, get the network
            // exception code.
            callback.onFailure(REQUEST_NETWORK_EXCEPTION, throwable);
        });
    }

    /**
     * API请求结果回调接口
     */
    public interface ApiCallback {

        /**
         * 请求失败
         *
         * @param error 错误信息
         */
        void onFailure(int errorCode, Throwable error);

        /**
         * 请求成功
         *
         * @param data 响应中的 data 字段
         */
        void onSuccess(String data);
    }

}
