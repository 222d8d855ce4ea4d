/*
 * Three constructors pick the call factory: the kernel's default client, a named kernel call
 * factory, or a client built with the ship's own interceptors and statistics. The four public
 * calls funnel into execute (blocking) and enqueue (asynchronous), each as GET or POST. Both build
 * one request from the caller's URL, headers, query parameters and body in buildRequest, and read
 * a successful body through parse. enqueue also learns the callback's declared result class by
 * reflection. Each asynchronous outcome reaches the caller's callback first, then every response
 * registered through dispatchResponse.
 */
package com.sankuai.meituan.mapfoundation.starship;

import android.net.Uri;

import com.google.gson.Gson;
import com.sankuai.meituan.kernel.net.INetFactory;
import com.sankuai.meituan.kernel.net.INetInjector;
import com.sankuai.meituan.mapfoundation.starship.interceptor.CatInterceptor;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map foundation's network channel: requests go out through the network kernel's call factory,
 * past the ship's interceptors (each bridged to retrofit2 by MapFoundationInterceptor), and a
 * successful body is parsed from JSON into the caller's class. A failure reaches the caller as an
 * IOException whose cause is what went wrong, which the callers classify.
 */
class StarShip implements IStarShip {

    /**
     * Built once in a constructor and shared by every call of this ship.
     */
    private final Retrofit retrofit;
    /**
     * False only through the custom constructor's argument; buildRequest then adds a no-cache
     * header to each request.
     */
    private final boolean cached;
    private final NetworkChannelType channelType;
    private final Gson gson = new Gson();
    /**
     * Listeners for asynchronous outcomes only; blocking calls never reach them. Iteration runs
     * over a snapshot, so one added while an outcome is being delivered hears only later calls.
     */
    private final List<Response> dispatchers = new CopyOnWriteArrayList<>();

    /**
     * The kernel's default client.
     */
    StarShip() {
        this.cached = true;
        this.channelType = NetworkChannelType.DEFAULT;
        this.retrofit = builder().callFactory(INetFactory.DEFAULT_OKHTTP).build();
    }

    /**
     * The kernel's call factory of that type; a null type is the default client.
     */
    StarShip(StarShipCarrier.CallFactoryType type) {
        this.cached = true;
        // With a null type the channel stays DEFAULT and the default client is used, so
        // getChannelType reports CALL_FACTORY only when a named factory is in use.
        this.channelType = type == null ? NetworkChannelType.DEFAULT : NetworkChannelType.CALL_FACTORY;
        this.retrofit = builder()
                .callFactory(type == null ? INetFactory.DEFAULT_OKHTTP : type.getName())
                .build();
    }

    /**
     * A client of its own: the statistics interceptor on its long-connection channel, the given
     * interceptors in order on every request. A ship that is not cached asks for fresh responses.
     */
    StarShip(boolean cached, final CatInterceptor statistics, Interceptor... interceptors) {
        this.cached = cached;
        this.channelType = NetworkChannelType.CUSTOM;
        Retrofit.Builder builder = builder().callFactoryWithInjector(new INetInjector() {
            @Override
            public Object[] getRxInterceptors() {
                // Without statistics the injector returns null rather than an empty array.
                return statistics == null ? null : new Object[]{statistics};
            }
        });
        if (interceptors != null) {
            // Wrappers are added in the order given, so the first interceptor passed is the first
            // one added to the builder.
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(new MapFoundationInterceptor(interceptor));
            }
        }
        this.retrofit = builder.build();
    }

    private static Retrofit.Builder builder() {
        // Every constructor starts from this builder; each request carries the URL that
        // buildRequest builds from the caller's argument.
        return new Retrofit.Builder().baseUrl("https://localhost/");
    }

    @Override
    public <T> T get(String type, Map<String, Object> headers, Map<String, Object> params, Class<T> classOfT) throws IOException {
        // The type argument is used as the request URL; a GET sends no body.
        return execute(StarShipCarrier.GET_METHOD, type, headers, params, null, classOfT);
    }

    @Override
    public <T> T execute(String type, Map<String, Object> headers, Map<String, Object> params, IRequest.IRequestBody body, Class<T> classOfT) throws IOException {
        return execute(StarShipCarrier.POST_METHOD, type, headers, params, body, classOfT);
    }

    @Override
    public <T> void getAsync(String type, Map<String, Object> headers, Map<String, Object> params, Response<T> response) {
        enqueue(StarShipCarrier.GET_METHOD, type, headers, params, null, response);
    }

    @Override
    public <T> void executeAsync(String type, Map<String, Object> headers, Map<String, Object> params, IRequest.IRequestBody body, Response<T> response) {
        enqueue(StarShipCarrier.POST_METHOD, type, headers, params, body, response);
    }

    /**
     * The response also hears the outcome of each asynchronous call of this ship.
     */
    @Override
    public void dispatchResponse(Response response) {
        if (response != null) {
            // A null response is ignored; the same response added twice hears each outcome twice.
            dispatchers.add(response);
        }
    }

    @Override
    public NetworkChannelType getChannelType() {
        return channelType;
    }

    private <T> T execute(String method, String url, Map<String, Object> headers, Map<String, Object> params,
                          IRequest.IRequestBody body, Class<T> classOfT) throws IOException {
        com.sankuai.meituan.retrofit2.Response<ResponseBody> response;
        try {
            // Building and sending share one catch, so a malformed URL and a network error both
            // surface as an IOException wrapping the original exception.
            response = retrofit.newCall(buildRequest(method, url, headers, params, body)).execute();
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (!response.isSuccessful()) {
            // A non-2xx status becomes an IOException inside the IOException, so callers always
            // find the reason as the cause; status 503 with message Service Unavailable gives a
            // cause reading "HTTP 503 Service Unavailable".
            throw new IOException(new IOException("HTTP " + response.code() + " " + response.message()));
        }
        try {
            // A parse failure, such as JSON that does not fit the class, is wrapped in the same
            // way.
            return parse(response.body(), classOfT);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private <T> void enqueue(String method, String url, Map<String, Object> headers, Map<String, Object> params,
                             IRequest.IRequestBody body, final Response<T> callback) {
        // Resolved before sending; when it is null, no body is parsed and onSuccess gets a null
        // result.
        final Class<T> classOfT = resultClass(callback);
        Request request;
        try {
            request = buildRequest(method, url, headers, params, body);
        } catch (Exception e) {
            // A request that cannot be built fails along the same path as a network failure, and
            // nothing is sent.
            fail(callback, e);
            return;
        }
        retrofit.newCall(request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, com.sankuai.meituan.retrofit2.Response<ResponseBody> response) {
                T result = null;
                // An unsuccessful status is not treated as a failure here: it reaches onSuccess
                // with its code, the headers and a null result.
                if (response.isSuccessful()) {
                    try {
                        result = parse(response.body(), classOfT);
                    } catch (Exception e) {
                        // A body that fails to parse ends the call as a failure, so neither the
                        // caller's nor the dispatchers' onSuccess runs.
                        fail(callback, e);
                        return;
                    }
                }
                Map<String, Object> responseHeaders = new HashMap<>();
                if (response.headers() != null) {
                    for (Header header : response.headers()) {
                        // Header names become map keys, so a repeated header keeps only its last
                        // value.
                        responseHeaders.put(header.getName(), header.getValue());
                    }
                }
                if (callback != null) {
                    // The caller hears first, then each dispatcher, all on the thread that runs
                    // this callback.
                    callback.onSuccess(response.code(), responseHeaders, result);
                }
                for (Response dispatcher : dispatchers) {
                    dispatcher.onSuccess(response.code(), responseHeaders, result);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                fail(callback, t);
            }
        });
    }

    private void fail(Response<?> callback, Throwable cause) {
        // One IOException is made, and that same instance goes to the caller and to every
        // dispatcher.
        IOException failure = new IOException(cause);
        if (callback != null) {
            callback.onFailure(failure);
        }
        for (Response dispatcher : dispatchers) {
            dispatcher.onFailure(failure);
        }
    }

    private Request buildRequest(String method, String url, Map<String, Object> headers, Map<String, Object> params,
                                 IRequest.IRequestBody body) throws IOException {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null) {
                    uri.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(uri.toString()).method(method);
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    // Null-valued headers are skipped, and the rest are written with
                    // String.valueOf.
                    builder.addHeader(header.getKey(), String.valueOf(header.getValue()));
                }
            }
        }
        if (!cached) {
            // Added after the caller's headers, and only on ships built with cached false.
            builder.header("Cache-Control", "no-cache");
        }
        if (body instanceof MapFoundationRequest.MapFoundationRequestBody) {
            // A MapFoundationRequestBody already holds a retrofit body and is passed through
            // unchanged; any other body is written fully into memory and sent with its own content
            // type.
            builder.body(((MapFoundationRequest.MapFoundationRequestBody) body).getBody());
        } else if (body != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            body.writeTo(out);
            builder.body(RequestBodyBuilder.build(out.toByteArray(), body.contentType()));
        }
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(ResponseBody body, Class<T> classOfT) {
        // With no body or no result class, the result is null and the body is not read.
        if (body == null || classOfT == null) {
            return null;
        }
        if (classOfT == ResponseBody.class) {
            // Returned unread, so the caller receives the body object itself.
            return (T) body;
        }
        // Reading the text consumes the body; the String and JSON cases both use this one read.
        String text = body.string();
        if (classOfT == String.class) {
            return (T) text;
        }
        // Any other class is filled from the text as JSON.
        return gson.fromJson(text, classOfT);
    }

    /**
     * The class that a callback's result is declared as (its type argument), or null where it is not
     * declared, then the body is not parsed.
     */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> resultClass(Response<T> callback) {
        if (callback == null) {
            return null;
        }
        // Walks from the callback's own class up towards Object. At each level it takes the
        // generic superclass's type arguments, or, when that superclass is not parameterized,
        // those of a directly implemented Response interface. For an anonymous new
        // Response<User>() {...} the arguments are [User], so User.class is returned.
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            java.lang.reflect.Type superType = c.getGenericSuperclass();
            java.lang.reflect.Type[] candidates = superType instanceof java.lang.reflect.ParameterizedType
                    ? ((java.lang.reflect.ParameterizedType) superType).getActualTypeArguments() : null;
            if (candidates == null) {
                for (java.lang.reflect.Type iface : c.getGenericInterfaces()) {
                    if (iface instanceof java.lang.reflect.ParameterizedType
                            && ((java.lang.reflect.ParameterizedType) iface).getRawType() == Response.class) {
                        candidates = ((java.lang.reflect.ParameterizedType) iface).getActualTypeArguments();
                    }
                }
            }
            // Only a single plain class argument counts: Response<List<User>> yields a
            // parameterized type, so the walk moves on and can end in null.
            if (candidates != null && candidates.length == 1 && candidates[0] instanceof Class) {
                return (Class<T>) candidates[0];
            }
        }
        return null;
    }
}
