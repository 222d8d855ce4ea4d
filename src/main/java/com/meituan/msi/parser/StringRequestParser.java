/*
 * Turns either a container context and callback, or a string request's JSON params, into an
 * ApiRequest backed by GsonApiRequest.
 */
package com.meituan.msi.parser;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.meituan.msi.ApiPortal;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.GsonApiRequest;
import com.meituan.msi.bean.ApiException;
import com.meituan.msi.bean.StringRequestData;
import com.meituan.msi.util.ParamChekUtil;

public class StringRequestParser {

    /**
     * Creates an empty request carrying only the container context and callback; no params are
     * parsed.
     */
    public static ApiRequest<?> createRequest(ApiPortal.InnerContext containeContext, ApiCallback<String> apiCallback) {
        ApiRequest apiRequest = new GsonApiRequest<>();
        apiRequest.setContainerContext(containeContext);
        apiRequest.setApiCallback(apiCallback);
        return apiRequest;
    }

    public static ApiRequest<?> parseRequest(@Nullable StringRequestData stringRequestData, ApiCallback<String> apiCallback) throws ApiException {
        // Both clocks are read before validation and parsing, so the times passed to setExtra mark
        // when parsing began.
        long elapseTime = SystemClock.elapsedRealtime();
        long currentTime = System.currentTimeMillis();
        // Null data and null params both fail with code 400 before any parsing.
        if (stringRequestData == null || stringRequestData.getParams() == null) {
            throw new ApiException(400, "params is empty");
        }
        @SuppressWarnings({"unchecked", "rawtypes"})
        ApiRequest apiRequest = (ApiRequest) ParamChekUtil.fromJson(stringRequestData.getParams(), GsonApiRequest.class);
        if (apiRequest == null) {
            throw new ApiException(400, "fail to parse params");
        }
        // Keeps the raw params string alongside the parsed fields.
        apiRequest.setOriginRequestData(stringRequestData.getParams());
        apiRequest.setExtra(stringRequestData, elapseTime, currentTime);
        return apiRequest;
    }
}
