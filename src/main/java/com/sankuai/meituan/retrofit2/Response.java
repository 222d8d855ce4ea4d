package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.ext.ResponseExt;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.util.List;
import java.util.Objects;

/**
 * 服务端返回结果
 */
public final class Response<T> {

    /**
     * 网络请求url
     */
    private final String url;

    /**
     * 状态码
     */
    private final int code;

    /**
     * 状态码描述
     */
    private final String reason;

    /**
     * 经过处理的结果
     */
    private final T body;

    /**
     * 服务端返回的错误信息
     */
    private final ResponseBody errorBody;

    /**
     * 响应头部集合
     */
    private final List<Header> headers;

    private final ResponseExt responseExt;

    Response(String url, int code, String reason, List<Header> headers, T body, ResponseBody errorBody) {
        // The responseExt is left null here; only the error() and success() factories attach one,
        // through ResponseExt.create().
        this(url, code, reason, headers, body, errorBody, null);
    }

    /**
     * Create an error response from {@code rawResponse}. The {@code rawResponse} should represent an HTTP response without a
     * {@linkplain RawResponse#code() success code}.
     */
    public static <T> Response<T> error(ResponseBody body, RawResponse rawResponse) {
        Objects.requireNonNull(body, "body == null");
        Objects.requireNonNull(rawResponse, "rawResponse == null");
        // A success code is rejected, so a Response built here always has a null body, its
        // errorBody set, and isSuccessful() false.
        if (Utils.isSuccessful(rawResponse.code())) {
            throw new IllegalArgumentException("rawResponse should not be successful response");
        }
        return new Response<>(rawResponse.url(), rawResponse.code(), rawResponse.reason(), rawResponse.headers(), null, body, ResponseExt.create());
    }

    /**
     * Create a successful response from {@code rawResponse} with {@code body} as its body.
     */
    public static <T> Response<T> success(T body, RawResponse rawResponse) {
        Objects.requireNonNull(rawResponse, "rawResponse == null");
        // The body may be null here; only a non-success code is rejected. The errorBody is always
        // null on this path.
        if (!Utils.isSuccessful(rawResponse.code())) {
            throw new IllegalArgumentException("rawResponse must be successful response");
        }
        return new Response<>(rawResponse.url(), rawResponse.code(), rawResponse.reason(), rawResponse.headers(), body, null, ResponseExt.create());
    }

    /**
     * No argument is checked or copied. The headers list is stored as given, so headers() returns
     * the caller's own list.
     */
    Response(String url, int code, String reason, List<Header> headers, T body, ResponseBody errorBody, ResponseExt responseExt) {
        this.url = url;
        this.code = code;
        this.reason = reason;
        this.body = body;
        this.errorBody = errorBody;
        this.headers = headers;
        this.responseExt = responseExt;
    }

    /**
     * 返回经过处理的结果
     *
     * @return response
     */
    public T body() {
        return body;
    }

    /**
     * 返回状态码
     */
    public int code() {
        return code;
    }

    /**
     * 返回服务端错误信息
     */
    public ResponseBody errorBody() {
        return errorBody;
    }

    public ResponseExt getResponseExt() {
        return responseExt;
    }

    /**
     * 响应头; 集合中的key-value从服务端拿到
     */
    public List<Header> headers() {
        return headers;
    }

    /**
     * Returns {@code true} if the status code counts as a successful response.
     */
    public boolean isSuccessful() {
        // This is worked out from the stored code on each call rather than kept as a separate
        // field.
        return Utils.isSuccessful(code);
    }

    /**
     * 服务端返回的状态码描述
     */
    public String message() {
        return reason;
    }

    /**
     * 发送请求的url
     */
    public String url() {
        return url;
    }
}
