/*
 * Maps any error of a network call to one ResponseException with a message for the user;
 * HttpResponseFunc plugs handleException into an RxJava stream, so the stream fails with that
 * exception instead of the raw one.
 */
package com.meituan.ssologin.retrofit;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import retrofit2.HttpException;

/**
 * Turns the errors of a request into a {@link ResponseException} with a message fit to show.
 */
public class NetExceptionHandler {

    public static ResponseException handleException(Throwable e) {
        // Already mapped errors pass through, so running the handler twice keeps the first
        // message.
        if (e instanceof ResponseException) {
            return (ResponseException) e;
        }
        String message;
        if (e instanceof HttpException) {
            // Puts the HTTP status in the text; a 404 reply, for example, shows 网络错误(404).
            message = "网络错误(" + ((HttpException) e).code() + ")，请稍后重试";
        } else if (e instanceof SocketTimeoutException) {
            message = "网络连接超时，请检查网络后重试";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            message = "网络连接失败，请检查网络后重试";
        } else if (e instanceof JsonParseException) {
            message = "数据解析错误，请重试";
        } else {
            // Any other type, and a null e, falls through to this general message.
            message = "可能遇到了未知的错误，请重试";
        }
        return new ResponseException(e, message);
    }

    /**
     * For onErrorResumeNext: the stream ends with the mapped {@link ResponseException}.
     */
    public static class HttpResponseFunc<T> implements Function<Throwable, ObservableSource<T>> {
        @Override
        public ObservableSource<T> apply(Throwable throwable) {
            return Observable.error(handleException(throwable));
        }
    }

    public static class ResponseException extends Exception {

        private final String customMessage;

        public ResponseException(Throwable cause, String customMessage) {
            // The custom text is also the exception's own message, and the original error stays
            // reachable as the cause.
            super(customMessage, cause);
            this.customMessage = customMessage;
        }

        public String getCustomMessage() {
            return customMessage;
        }
    }
}
