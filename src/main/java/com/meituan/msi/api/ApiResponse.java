/*
 * Builds the response to one call and turns it into the JSON that callbacks receive. The factory
 * methods go through create, which copies name and scope from the request and sets the invoke
 * type; each then fills in code, message and data. The two notify methods pass toJson to onSuccess
 * or onFail. The only shared state is one static Gson.
 */
package com.meituan.msi.api;

import com.google.gson.Gson;

import java.util.Map;

/**
 * The outcome of one call as the caller receives it: code 200 with data, or an error code, message
 * and typed error. {@link #toJson()} is what callbacks are handed.
 */
public class ApiResponse<T> {
    public static final int SUCCESS = 200;
    public static final int NOT_FUND = 404;
    public static final int API_EXCEPTION = 500;

    /**
     * Gson leaves null fields out by default, so unset fields such as errorType do not appear in
     * the JSON.
     */
    private static final Gson GSON = new Gson();

    public enum InvokeType {
        returnValue, callbackValue
    }

    public String name;
    public String scope;
    public int code;
    public String msg;
    public T data;
    /**
     * Boxed so they stay null, and are left out of the JSON, when no IError is given.
     */
    public Integer errorType;
    public Integer errorCode;
    public InvokeType invokeType;
    private Map<String, String> innerData;

    public static <T> ApiResponse<T> positiveResponse(ApiRequest<?> request, T data, InvokeType invokeType) {
        ApiResponse<T> response = create(request, invokeType);
        response.code = SUCCESS;
        response.msg = "ok";
        response.data = data;
        return response;
    }

    public static <T> ApiResponse<T> negativeResponse(ApiRequest<?> request, int code, String msg, T data,
                                                      InvokeType invokeType, IError error) {
        ApiResponse<T> response = create(request, invokeType);
        response.code = code;
        response.msg = msg;
        response.data = data;
        if (error != null) {
            response.errorType = error.getErrorType();
            response.errorCode = error.getErrorCode();
        }
        return response;
    }

    public static <T> ApiResponse<T> negativeResponse(ApiRequest<?> request, Throwable e,
                                                      InvokeType invokeType, IError error) {
        // Always code 500 with no data. A message of null becomes the text "null" through
        // String.valueOf, while a null Throwable leaves msg null.
        return negativeResponse(request, API_EXCEPTION, e == null ? null : String.valueOf(e.getMessage()), null,
                invokeType, error);
    }

    @SuppressWarnings("unchecked")
    public static void notifyNegativeResult(ApiCallback callback, ApiResponse<?> response) {
        // A missing callback or response drops the notification silently.
        if (callback != null && response != null) {
            callback.onFail(response.toJson());
        }
    }

    @SuppressWarnings("unchecked")
    public static void notifyPositiveResult(ApiCallback callback, ApiResponse<?> response) {
        if (callback != null && response != null) {
            callback.onSuccess(response.toJson());
        }
    }

    private static <T> ApiResponse<T> create(ApiRequest<?> request, InvokeType invokeType) {
        ApiResponse<T> response = new ApiResponse<>();
        // A null request leaves name and scope null, so they are left out of the JSON.
        if (request != null) {
            response.name = request.getName();
            response.scope = request.getScope();
        }
        response.invokeType = invokeType;
        return response;
    }

    public boolean isSuccess() {
        // Only code 200 counts as success; any other code counts as failure.
        return code == SUCCESS;
    }

    public Map<String, String> getInnerData() {
        return innerData;
    }

    public void setInnerData(Map<String, String> innerData) {
        this.innerData = innerData;
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
