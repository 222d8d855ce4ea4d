package com.sankuai.saas.foundation.network.calladapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 类型注解
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NetResultType {
    /**
     * Observable<Response<T>>
     */
    int RESPONSE = 1;

    /**
     * Observable<T>, errors if {@link com.sankuai.meituan.retrofit2.Response#isSuccessful()} is false
     */
    int RESPONSE_BODY = 2;

    /**
     * Observable<ApiResult<T>>, errors if {@link com.sankuai.meituan.retrofit2.Response#isSuccessful()} is false
     * or the ApiResult is not successful
     */
    int API_RESULT = 3;

    /**
     * Observable<T>, errors if {@link com.sankuai.meituan.retrofit2.Response#isSuccessful()} is false
     * or the ApiResult is not successful
     */
    int RESULT = 4;

    /**
     * Observable<Void>
     */
    int VOID = 5;
}
