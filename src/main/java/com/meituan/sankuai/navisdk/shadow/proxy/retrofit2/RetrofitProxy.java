/*
 * Bridges the Retrofit library to proxy types. Static helpers rewrite a request's URL and headers,
 * pick a charset name from a media type string, and enqueue a call with a CallbackProxy. Builder
 * configures a Retrofit.Builder through proxy interceptors, converter factories, call adapter
 * factories and call factories. Each proxy handed to Builder is wrapped in an anonymous library
 * implementation that forwards to it and converts arguments and results between library and proxy
 * types. Builder methods return the same Builder for chaining, and build returns a real Retrofit
 * instance.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.retrofit2;

import androidx.annotation.Keep;

import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.CallAdapter;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.MediaType;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @see Retrofit
 */
@Keep
public final class RetrofitProxy {

    /**
     * Copies each HeaderProxy into a library Header in list order. headersProxy must not be null,
     * and an empty list is passed on as an empty header list.
     */
    public static Request buildRequest(Request request, String showUrl, List<HeaderProxy> headersProxy) {
        List<Header> headers = new ArrayList<>();
        for (HeaderProxy headerProxy : headersProxy) {
            headers.add(new Header(headerProxy.getName(), headerProxy.getValue()));
        }
        // Only url and headers are set on this builder; every other part of the request comes from
        // request.newBuilder().
        return request.newBuilder()
                .url(showUrl)
                .headers(headers)
                .build();
    }

    /**
     * Never returns null: "UTF-8" is used when MediaType.parse yields null or the parsed type has no
     * charset. A null mediaTypeString reaches MediaType.parse unchanged.
     */
    public static String getMediaTypeString(String mediaTypeString) {
        // For example, "text/plain; charset=iso-8859-1" yields the canonical name "ISO-8859-1".
        MediaType mediaType = MediaType.parse(mediaTypeString);
        String encode = null;
        if (mediaType != null && mediaType.charset() != null) {
            encode = mediaType.charset().name();
        }
        if (encode == null) {
            encode = "UTF-8";
        }
        return encode;
    }

    public static <T> void enqueue(Call<T> call, final CallbackProxy<T> callback) {
        // The library Callback only relays both outcomes, passing the same Call and Response
        // objects through.
        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(call, t);
            }

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                callback.onResponse(call, response);
            }
        });
    }

    /**
     * @see Retrofit.Builder
     */
    @Keep
    public static final class Builder {
        /**
         * Each proxy Builder owns one Retrofit.Builder; every configuration method changes it, and
         * build reads its state.
         */
        private final Retrofit.Builder builder = new Retrofit.Builder();

        public Builder baseUrl(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        public Builder addInterceptor(final InterceptorProxy interceptor) {
            // Each proxy interceptor becomes one library Interceptor. The proxy gets
            // chain.request() directly and receives proceed results wrapped in RawResponseProxy.
            builder.addInterceptor(new Interceptor() {
                @Override
                public RawResponse intercept(final Chain chain) throws IOException {
                    RawResponseProxy response = interceptor.intercept(new InterceptorProxy.Chain() {
                        public Request request() {
                            return chain.request();
                        }

                        // The wrapper lets the proxy read the body and headers and build a
                        // replacement with RawResponseProxy.Builder before returning it.
                        public RawResponseProxy proceed(Request request) throws IOException {
                            RawResponse rawResponse = chain.proceed(request);
                            return new RawResponseProxy(rawResponse);
                        }
                    });
                    // intercept must return a non-null proxy, because its rawResponse field is
                    // read here; that RawResponse is what the chain receives.
                    return response.rawResponse;
                }
            });
            return this;
        }

        public Builder callFactory(String bizName) {
            builder.callFactory(bizName);
            return this;
        }

        public Builder callFactoryWithInjector(NetInjectorProxy netInjectorProxy) {
            // Only the INetInjector built by one of NetInjectorProxy's constructors is passed on.
            builder.callFactoryWithInjector(netInjectorProxy.getNetInjector());
            return this;
        }

        public Builder callRetrofitFactory() {
            // Uses the shared call factory registered under RetrofitCallFactorySingleton.DEFAULT
            // instead of one chosen by business name.
            builder.callFactory(RetrofitCallFactorySingleton.getCallFactory(RetrofitCallFactorySingleton.DEFAULT));
            return this;
        }

        /**
         * Maps the request-body, response-body and string converters to the proxy's. A null from the
         * proxy is returned as null, so Retrofit moves on to the next factory. Factories are
         * consulted in the order added, so add custom ones before addGsonConverterFactory, since
         * Gson accepts any type.
         */
        public Builder addConverterFactory(final FactoryProxy converterFactory) {
            // Wrapping in AdapterProxy turns a ConverterProxy into a library Converter; the type
            // and annotation arrays are passed through untouched.
            builder.addConverterFactory(new Converter.Factory() {
                @Override
                public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                    ConverterProxy<?, RequestBody> converterProxy = converterFactory.
                            requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
                    if (converterProxy != null) {
                        return new AdapterProxy<>(converterProxy);
                    }
                    return null;
                }

                @Override
                public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                    ConverterProxy<ResponseBody, ?> converterProxy = converterFactory.responseBodyConverter(type, annotations, retrofit);
                    if (converterProxy != null) {
                        return new AdapterProxy<>(converterProxy);
                    }
                    return null;
                }

                @Override
                public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                    ConverterProxy<?, String> converterProxy = converterFactory.stringConverter(type, annotations, retrofit);
                    if (converterProxy != null) {
                        return new AdapterProxy<>(converterProxy);
                    }
                    return null;
                }
            });
            return this;
        }

        /**
         * A null from the factory's get is passed on as null, so Retrofit tries the next factory.
         */
        public Builder addCallAdapterFactory(final CallAdapterProxy.Factory factory) {
            // An adapter returned for a supported type is wrapped in CallAdapterProxy.Adapter,
            // which forwards adapt and responseType.
            builder.addCallAdapterFactory(new CallAdapter.Factory() {
                @Override
                public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
                    CallAdapterProxy<?> callAdapterProxy = factory.get(returnType, annotations, retrofit);
                    if (callAdapterProxy != null) {
                        return new CallAdapterProxy.Adapter<>(callAdapterProxy);
                    }
                    return null;
                }
            });
            return this;
        }

        public Builder addGsonConverterFactory() {
            // A new Gson factory is created on each call.
            GsonConverterFactory converterFactory = GsonConverterFactory.create();
            builder.addConverterFactory(converterFactory);
            return this;
        }

        /**
         * Create the {@link Retrofit} instance using the configured values.
         */
        public Retrofit build() {
            // Returns the library's Retrofit object itself, not a proxy wrapper.
            return builder.build();
        }
    }
}
