/*
 * A single-use call to one endpoint. request() builds the Request from the request factory once
 * and keeps it. execute() marks the call executed, sends that request through a
 * RealInterceptorChain over the Retrofit's interceptors and call factory, and turns the raw
 * response into a Response with parseResponse. enqueue runs execute on Retrofit's httpExecutor.
 * Cancellation is a volatile flag shared with whichever raw call is attached, so cancel() works
 * before or after the raw call exists.
 */
package com.sankuai.meituan.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

/**
 * The {@link Call} a service method returns: builds the request from the arguments, runs it
 * through the interceptors and the raw call, and converts the body.
 */
final class RetrofitCall<T> implements Call<T> {
    private final Retrofit retrofit;
    private final ServiceMethod<?> serviceMethod;
    private final RequestFactory requestFactory;
    /**
     * Volatile so a cancel() from another thread is seen by execute and setRawCall without taking
     * the lock.
     */
    private volatile boolean canceled;
    /**
     * Guarded by this object's lock; execute reads and sets it in one synchronized block, so only
     * one of two racing execute calls can pass.
     */
    private boolean executed;
    private volatile RawCall rawCall;
    /**
     * Built on the first request() call and reused after that; guarded by the synchronized
     * request().
     */
    private Request request;

    RetrofitCall(Retrofit retrofit, ServiceMethod<?> serviceMethod, RequestFactory requestFactory) {
        this.retrofit = retrofit;
        this.serviceMethod = serviceMethod;
        this.requestFactory = requestFactory;
    }

    /**
     * Stores the call before reading canceled, while cancel() sets the flag before reading
     * rawCall; with both fields volatile, at least one side sees the other, so a raw call is
     * canceled whichever runs first.
     */
    void setRawCall(RawCall rawCall) {
        this.rawCall = rawCall;
        if (canceled) {
            rawCall.cancel();
        }
    }

    @Override
    public synchronized Request request() {
        // The IOException is wrapped because request() declares no checked exception; execute
        // unwraps it again.
        if (request == null) {
            try {
                request = requestFactory.create();
            } catch (IOException e) {
                throw new RuntimeException("Unable to create request.", e);
            }
        }
        return request;
    }

    @Override
    public Response<T> execute() throws IOException {
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
        }
        // A call canceled before it starts fails here, before any request is built.
        if (canceled) {
            throw new IOException("Canceled");
        }
        Request request;
        try {
            request = request();
        } catch (RuntimeException e) {
            // Gives execute's caller the original IOException from the factory rather than the
            // RuntimeException wrapper.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw e;
        }
        // The chain starts at interceptor index 0 and is handed this call.
        RawResponse rawResponse = new RealInterceptorChain(retrofit.interceptors, 0, request,
                retrofit.callFactory, this).proceed(request);
        return parseResponse(rawResponse);
    }

    @SuppressWarnings("unchecked")
    Response<T> parseResponse(RawResponse rawResponse) throws IOException {
        ResponseBody body = rawResponse.body();
        int code = rawResponse.code();
        // Any non-2xx code becomes an error Response; when the raw body is null, a body from
        // ResponseBody.create is used in its place.
        if (!Utils.isSuccessful(code)) {
            return Response.error(body != null ? body : ResponseBody.create(null, 0, null), rawResponse);
        }
        // 204 and 205 carry no content, so the body is closed unread and the result is a success
        // with a null value.
        if (code == 204 || code == 205 || body == null) {
            if (body != null) {
                body.close();
            }
            return Response.success(null, rawResponse);
        }
        // A call made from a ready request (Retrofit.newCall) hands the body back as it came.
        T converted = serviceMethod != null ? (T) serviceMethod.toResponse(body) : (T) body;
        return Response.success(converted, rawResponse);
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        if (callback == null) {
            throw new NullPointerException("callback == null");
        }
        // Because every Throwable from execute is caught, each outcome reaches exactly one
        // callback method, including a second enqueue that fails with "Already executed.".
        retrofit.httpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Response<T> response = null;
                Throwable failure = null;
                try {
                    response = execute();
                } catch (Throwable t) {
                    failure = t;
                }
                // Final copies so the posted Runnable can capture them.
                final Response<T> result = response;
                final Throwable error = failure;
                // As on Android, the answer comes back on the main thread: callers show it there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            callback.onFailure(RetrofitCall.this, error);
                        } else {
                            callback.onResponse(RetrofitCall.this, result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public synchronized boolean isExecuted() {
        return executed;
    }

    @Override
    public void cancel() {
        canceled = true;
        RawCall call = rawCall;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public Call<T> clone() {
        // The clone starts unexecuted, uncanceled and with no cached request or raw call.
        return new RetrofitCall<>(retrofit, serviceMethod, requestFactory);
    }
}
