/*
 * Parses the request body before the call runs. A parse failure stops the chain and is reported to
 * the request's callback.
 */
package com.meituan.msi.interceptor;

import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.api.MsiCommonErrorCode;
import com.meituan.msi.bean.ApiException;
import com.meituan.msi.util.ParamChekUtil;

/**
 * 入参解析和校验
 */
class ArgsInterceptor implements ApiInterceptor {

    @Override
    public ApiResponse<?> intercept(Chain chain) throws ApiException {
        final ApiRequest<?> request = chain.request();
        // A null parse result counts as success, so the request goes on to the next interceptor.
        ParamChekUtil.ParseResult<?> result = request.pareBody();
        if (result != null && !result.isSuccess()) { // A negative response
            // The failure carries status 400 and the body's errorMsg. The same response is sent to
            // the callback and also returned up the chain.
            ApiResponse response = ApiResponse.negativeResponse(
                    request, 400, request.bodyData().errorMsg,
                    null, ApiResponse.InvokeType.callbackValue, MsiCommonErrorCode.innerError(9999));
            ApiResponse.notifyNegativeResult(request.callback(), response);
            return response;
        } else {
            return chain.proceed(chain.request());
        }
    }

    @Override
    public int priority() {
        return InterceptorPriority.PRIORITY_ARGS;
    }
}
