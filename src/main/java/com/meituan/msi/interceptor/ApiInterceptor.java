/*
 * Defines one step of the API call pipeline. intercept either answers the request itself or passes
 * it on through Chain.proceed, and priority sets the step's place when a chain is built.
 */
package com.meituan.msi.interceptor;

import androidx.annotation.NonNull;

import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.bean.ApiException;
import com.meituan.msi.bean.MsiContext;

/**
 * MSI 接口基础定义
 */
public interface ApiInterceptor {

    ApiResponse<?> intercept(Chain chain) throws ApiException;

    int priority();

    interface Chain {

        ApiRequest<?> request();

        ApiResponse<?> proceed(ApiRequest<?> request) throws ApiException;

        @NonNull
        MsiContext getContext();
    }
}
