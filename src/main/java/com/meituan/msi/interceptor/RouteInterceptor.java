/*
 * Binds the request to its ApiCall through ApiCallManager and logs it. It then continues the
 * chain, or, if no ApiCall is found, ends it with a NOT_FUND failure that is sent to the callback
 * and returned.
 */
package com.meituan.msi.interceptor;

import com.meituan.msi.api.ApiCall;
import com.meituan.msi.api.ApiCallManager;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.api.MsiCommonErrorCode;
import com.meituan.msi.bean.ApiException;
import com.meituan.msi.log.ApiLog;

class RouteInterceptor implements ApiInterceptor {

    private final ApiCallManager callManager;

    RouteInterceptor(ApiCallManager callManager) {
        this.callManager = callManager;
    }

    @Override
    public ApiResponse<?> intercept(Chain chain) throws ApiException {
        final ApiRequest<?> request = chain.request();
        // 为 request 绑定 apiCall
        ApiCall apiCall = request.attachApiCall(callManager);
        ApiLog.logRequest(request);
        if (apiCall == null) {
            ApiResponse<?> response =
                    ApiResponse.negativeResponse(
                            request,
                            ApiResponse.NOT_FUND,
                            " not implement ", null, ApiResponse.InvokeType.callbackValue, MsiCommonErrorCode.innerError(9996));
            ApiResponse.notifyNegativeResult(request.callback(), response);
            return response;
        } else {
            // Priority 20 sorts this step ahead of args (30) and permission (40), so those steps
            // are reached only when an ApiCall was bound here.
            return chain.proceed(request);
        }
    }


    @Override
    public int priority() {
        return InterceptorPriority.PRIORITY_ROUTE;
    }
}
