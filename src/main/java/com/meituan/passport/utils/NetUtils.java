/*
 * Gives out the sign-in server's API interfaces, each a RetrofitProxy over one shared Retrofit
 * that is rebuilt whenever PassportConfig's server URL changes. Each response body passes through
 * EnvelopeConverterFactory, which returns the "data" part or throws a ServerError holding the
 * parsed ApiException. The error handler given to the proxy then swaps that ServerError for its
 * ApiException and passes every other throwable on unchanged. The shared state is the cached
 * Retrofit and its URL, which only the synchronized getRetrofit reads or writes.
 */
package com.meituan.passport.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.MobileLoginApi;
import com.meituan.passport.api.ShareLoginApi;
import com.meituan.passport.converter.RetrofitProxy;
import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.reco.android.network.holder.FingerprintManagerHolder;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * The sign-in server's APIs, at the URL PassportConfig gives. The server answers
 * {"data": ...} or {"error": {"code", "message", "type", "data"}}; an error reaches the request's
 * subscriber as an ApiException.
 */
public final class NetUtils {

    /**
     * Cached client and the URL it was built for; both are read and written only inside the
     * synchronized getRetrofit.
     */
    private static Retrofit retrofit;
    private static String retrofitUrl;

    private NetUtils() {
    }

    public static ApiService getApiService() {
        return create(ApiService.class);
    }

    public static AccountApi getAccountApi() {
        return create(AccountApi.class);
    }

    public static MobileLoginApi getMobileLoginApi() {
        return create(MobileLoginApi.class);
    }

    public static ShareLoginApi getShareLoginApi() {
        return create(ShareLoginApi.class);
    }

    /**
     * The device's fingerprint that the sign-in server binds a token to.
     */
    public static String getFingerprint() {
        return FingerprintManagerHolder.getFingerprintManager().getFingerprint();
    }

    /**
     * The name this device's long connection (pike) is known by to the server: its fingerprint.
     */
    public static String getAlias() {
        return getFingerprint();
    }

    /**
     * Each call makes a new proxy over whatever Retrofit is current, so asking again after a URL
     * change gives a service on the new URL.
     */
    private static <T> T create(Class<T> api) {
        return RetrofitProxy.of(getRetrofit())
                .setErrorHandler(throwable -> throwable instanceof ServerError ? ((ServerError) throwable).apiException : throwable)
                .createProxy(api);
    }

    private static synchronized Retrofit getRetrofit() {
        String url = PassportConfig.getServerUrl();
        // Rebuilds on first use or when the URL differs, e.g. a switch between two server URLs
        // makes the next call build a new client; getServerUrl must not return null, since equals
        // is called on it.
        if (retrofit == null || !url.equals(retrofitUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .callFactory(RetrofitCallFactorySingleton.getCallFactory("oknv"))
                    .addConverterFactory(new EnvelopeConverterFactory())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            retrofitUrl = url;
        }
        return retrofit;
    }

    /** Carries the server's error out of the body converter. */
    private static final class ServerError extends IOException {
        /**
         * The server's error, carried to the proxy's error handler, which rethrows this instead of
         * the wrapper.
         */
        final ApiException apiException;

        ServerError(ApiException apiException) {
            // The wrapper keeps the server's message, so logs of the IOException still show it.
            super(apiException.getMessage());
            this.apiException = apiException;
        }
    }

    /**
     * Unwraps every response body from the server's envelope; request bodies go through Gson's own
     * converter.
     */
    private static final class EnvelopeConverterFactory extends Converter.Factory {
        private final Gson gson = new Gson();
        private final GsonConverterFactory requestConverters = GsonConverterFactory.create(gson);

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return (Converter<ResponseBody, Object>) body -> {
                JsonObject root;
                try {
                    // Reads the whole body; text that is not JSON, or JSON that is not an object
                    // (such as an array), becomes a plain IOException, which the error handler
                    // passes on unchanged.
                    root = new JsonParser().parse(body.string()).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new IOException("not a sign-in server answer", e);
                }
                JsonElement error = root.get("error");
                // Only an object counts as an error; an "error" that is a string or null is
                // ignored and the body is read as a success.
                if (error != null && error.isJsonObject()) {
                    JsonObject e = error.getAsJsonObject();
                    // A missing code becomes -1; a missing or JSON-null message or type becomes
                    // null.
                    ApiException apiException = new ApiException(string(e, "message"),
                            e.has("code") ? e.get("code").getAsInt() : -1, string(e, "type"));
                    if (e.has("data") && e.get("data").isJsonObject()) {
                        apiException.data = e.getAsJsonObject("data");
                    }
                    // Thrown as an IOException subclass because a converter may only throw
                    // IOException.
                    throw new ServerError(apiException);
                }
                // {"data":{"id":1}} converts {"id":1}, while a body with no "data", such as
                // {"id":1}, converts itself whole.
                return gson.fromJson(root.has("data") ? root.get("data") : root, type);
            };
        }

        @Override
        public Converter<?, com.sankuai.meituan.retrofit2.RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                                                     Annotation[] methodAnnotations, Retrofit retrofit) {
            // Uses the same Gson instance as the response side.
            return requestConverters.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        }

        private static String string(JsonObject object, String key) {
            // A missing key or a JSON null gives null; a number or boolean comes back as its text.
            return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
        }
    }
}
