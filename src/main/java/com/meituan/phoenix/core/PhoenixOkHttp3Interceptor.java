/*
 * Sends each request unchanged first and steps in only when that fails. A non-2xx response or an
 * IOException is turned into an integer code and passed, with the URL, to a failover core that may
 * produce a replacement response. One core is built per interceptor, chosen by the builder's
 * self-request flag. A replacement response wins when present; otherwise the caller sees the
 * original outcome.
 */
package com.meituan.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.phoenix.Constants;
import com.meituan.phoenix.Phoenix;
import com.meituan.phoenix.util.ExceptionCodeUtil;
import com.meituan.phoenix.util.L;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class PhoenixOkHttp3Interceptor implements Interceptor {

    /**
     * After construction exactly one of these two fields is non-null.
     */
    private OkHttp3ChainPhoenixCore chainCore;
    private OkHttp3ClientPhoenixCore clientCore;

    public PhoenixOkHttp3Interceptor(@NonNull Context context,
                                     @NonNull PhoenixBuilder builder) {
        if (builder.isSelfRequest()) {
            clientCore = new OkHttp3ClientPhoenixCore(context, builder);
            if (Phoenix.isDebug()) {
                L.log("Phoenix", "-----> open self request Thread: " + Thread.currentThread().getName());
            }
        } else {
            chainCore = new OkHttp3ChainPhoenixCore(context, builder);
            if (Phoenix.isDebug()) {
                L.log("Phoenix", "-----> close self request Thread: " + Thread.currentThread().getName());
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (Phoenix.isDebug()) {
            L.log("Phoenix", "-----> res prepare to download: "
                    + chain.request().url().host()
                    + " Thread: " + Thread.currentThread().getName());
        }
        Request srcRequest = chain.request();
        Response srcResponse = null;
        IOException ioException = null;
        try {
            // The exception is held rather than thrown, so the failover path can still run and
            // rethrow it later if it yields nothing.
            srcResponse = chain.proceed(srcRequest);
        } catch (IOException e) {
            ioException = e;
        }
        // Any 2xx response returns at once. A 404 or 500, for example, falls through to failover.
        if (srcResponse != null && srcResponse.isSuccessful()){
            if (Constants.DEBUG || Constants.DEBUG) {
                L.log("Phoenix", "-----> res download Success Thread: " + Thread.currentThread().getName());
            }
            return srcResponse;
        }

        // The code comes from the HTTP status when a response exists, else from the caught
        // exception via ExceptionCodeUtil, else from the default code.
        int srcCode;
        if (srcResponse != null) {
            srcCode = srcResponse.code();
        } else {
            if (ioException != null) {
                srcCode = ExceptionCodeUtil.getCode(ioException);
            } else {
                srcCode = ExceptionCodeUtil.getDefaultCode();
            }
        }
        if (Phoenix.isDebug()) {
            L.log("Phoenix", "-----> src host: " + srcRequest.url().host() + " failed!"
                    + "  Thread: " + Thread.currentThread().getName()
                    + " srcCode: " + srcCode);
        }

        Response finallyResponse = null;
        // The chain core retries through this same chain, while the client core is given a null
        // chain.
        if (chainCore != null) {
            finallyResponse = (Response)
                    chainCore.handleFailure(srcRequest.url().toString(), srcCode, srcRequest, chain);
        } else if (clientCore != null) {
            finallyResponse = (Response)
                    clientCore.handleFailure(srcRequest.url().toString(), srcCode, srcRequest, null);
        }

        if (Phoenix.isDebug()) {
            if (finallyResponse != null) {
                L.log("Phoenix", "-----> Phoenix Success: "
                        + finallyResponse.request().url().host()
                        + " Thread: "
                        + Thread.currentThread().getName());
            } else {
                L.log("Phoenix", "-----> Phoenix Failed Thread: " + Thread.currentThread().getName());
            }
        }

        // With no replacement the original outcome stands: the same IOException is rethrown, or
        // the original non-2xx response is returned.
        if (finallyResponse == null) {
            if (ioException != null) {
                throw ioException;
            } else {
                return srcResponse;
            }
        }

        // The unused original body is closed before the replacement is returned, so its connection
        // is released.
        if (srcResponse != null && srcResponse.body() != null) {
            srcResponse.body().close();
        }
        return finallyResponse;
    }
}
