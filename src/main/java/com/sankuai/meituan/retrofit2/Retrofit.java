/*
 * Builder checks and assembles the configuration, putting BuiltInConverters ahead of the user
 * converter factories and DefaultCallAdapterFactory after the user adapter factories. create
 * returns a dynamic proxy; each interface call looks up a cached ServiceMethod, wraps it with the
 * arguments in a RetrofitCall and passes that call through the method's call adapter. callAdapter,
 * requestBodyConverter and responseBodyConverter each walk their factory list in order and return
 * the first non-null answer, so list order decides precedence. All configuration lists are
 * unmodifiable once constructed.
 */
package com.sankuai.meituan.retrofit2;

import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.meituan.kernel.net.INetFactory;
import com.sankuai.meituan.kernel.net.INetInjector;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns a Java interface into HTTP calls: each method, by its annotations, becomes a request that
 * runs through the interceptors and the raw call factory, and its body is converted by the
 * converter factories.
 */
public final class Retrofit {

    /**
     * One shared cached thread pool serves every instance that is built without its own
     * httpExecutor.
     */
    private static final ExecutorService DEFAULT_CALLBACK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * A concurrent map, so proxies can be used from several threads while the cache is read and
     * filled.
     */
    private final Map<Method, ServiceMethod<?>> serviceMethodCache = new ConcurrentHashMap<>();

    final String baseUrl;
    final RawCall.Factory callFactory;
    final List<Interceptor> interceptors;
    final List<Converter.Factory> converterFactories;
    final List<CallAdapter.Factory> adapterFactories;
    final Executor httpExecutor;
    /** The name of the library that built this instance (e.g. the downloader's tag). */
    final String from;

    Retrofit(String baseUrl, RawCall.Factory callFactory, List<Interceptor> interceptors,
             List<Converter.Factory> converterFactories, List<CallAdapter.Factory> adapterFactories,
             Executor httpExecutor, String from) {
        this.baseUrl = baseUrl;
        this.callFactory = callFactory;
        // These are unmodifiable views over the lists that build passes in, and those are fresh
        // lists no one else holds, so the configuration cannot change after construction.
        this.interceptors = Collections.unmodifiableList(interceptors);
        this.converterFactories = Collections.unmodifiableList(converterFactories);
        this.adapterFactories = Collections.unmodifiableList(adapterFactories);
        this.httpExecutor = httpExecutor;
        this.from = from;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        // Proxy works only with interfaces, so a class is rejected up front with a clear message.
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // equals, hashCode, toString and other Object methods are answered by the
                        // invocation handler itself rather than turned into requests.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        ServiceMethod<?> serviceMethod = loadServiceMethod(method);
                        // A new RetrofitCall is made on every invocation, with its own request
                        // factory over this invocation's arguments.
                        Call<Object> call = new RetrofitCall<>(Retrofit.this, serviceMethod,
                                new DefaultRequestFactory<>(serviceMethod, args));
                        // The service method returns whatever the adapter makes of the call; with
                        // the default adapter, that is the RetrofitCall itself.
                        return serviceMethod.callAdapter.adapt(call);
                    }
                });
    }

    /**
     * A call for a ready request, its body handed back as it came.
     */
    public Call<ResponseBody> newCall(Request request) {
        // Skips annotation parsing and call adapters: no ServiceMethod is passed, and the request
        // goes in through ApiRequestFactory.
        return new RetrofitCall<>(this, null, new ApiRequestFactory(request));
    }

    ServiceMethod<?> loadServiceMethod(Method method) {
        // On a miss the ServiceMethod is built and stored, so later calls of the same Method reuse
        // it.
        ServiceMethod<?> result = serviceMethodCache.get(method);
        if (result == null) {
            result = new ServiceMethod<>(this, method);
            serviceMethodCache.put(method, result);
        }
        return result;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public RawCall.Factory callFactory() {
        return callFactory;
    }

    public List<Interceptor> interceptors() {
        return interceptors;
    }

    public List<Converter.Factory> converterFactories() {
        return converterFactories;
    }

    public CallAdapter<?> callAdapter(Type returnType, Annotation[] annotations) {
        // The first factory that returns non-null wins. Since DefaultCallAdapterFactory is last,
        // user factories can take over Call return types as well.
        for (CallAdapter.Factory factory : adapterFactories) {
            CallAdapter<?> adapter = factory.get(returnType, annotations, this);
            if (adapter != null) {
                return adapter;
            }
        }
        // Reached only when no factory, the default one included, accepts the type, e.g. a method
        // that returns String when no adapter handles String.
        throw new IllegalArgumentException("Could not locate call adapter for " + returnType);
    }

    @SuppressWarnings("unchecked")
    public <T> Converter<T, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations) {
        // BuiltInConverters is first in the list, so a RequestBody parameter always passes through
        // unchanged before any user factory is asked.
        for (Converter.Factory factory : converterFactories) {
            Converter<?, RequestBody> converter =
                    factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, this);
            if (converter != null) {
                return (Converter<T, RequestBody>) converter;
            }
        }
        throw new IllegalArgumentException("Could not locate RequestBody converter for " + type);
    }

    @SuppressWarnings("unchecked")
    public <T> Converter<ResponseBody, T> responseBodyConverter(Type type, Annotation[] annotations) {
        for (Converter.Factory factory : converterFactories) {
            // ResponseBody and Void are likewise answered by BuiltInConverters, so a user factory
            // is asked only about other types.
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                return (Converter<ResponseBody, T>) converter;
            }
        }
        throw new IllegalArgumentException("Could not locate ResponseBody converter for " + type);
    }

    /**
     * Falls back to String.valueOf when no factory converts the type.
     */
    @SuppressWarnings("unchecked")
    public <T> Converter<T, String> stringConverter(Type type, Annotation[] annotations) {
        for (Converter.Factory factory : converterFactories) {
            Converter<?, String> converter = factory.stringConverter(type, annotations, this);
            if (converter != null) {
                return (Converter<T, String>) converter;
            }
        }
        // Fallback: e.g. 42 becomes "42" and null becomes "null".
        return new Converter<T, String>() {
            @Override
            public String convert(T value) {
                return String.valueOf(value);
            }
        };
    }

    public static final class Builder {
        private String baseUrl;
        private RawCall.Factory callFactory;
        private final List<Interceptor> interceptors = new ArrayList<>();
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<CallAdapter.Factory> adapterFactories = new ArrayList<>();
        private Executor httpExecutor;
        private String from;

        public Builder() {
        }

        public Builder baseUrl(String baseUrl) {
            // The base URL is only checked for null here, not parsed.
            if (baseUrl == null) {
                throw new NullPointerException("baseUrl == null");
            }
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder callFactory(RawCall.Factory factory) {
            if (factory == null) {
                throw new NullPointerException("factory == null");
            }
            this.callFactory = factory;
            return this;
        }

        /**
         * Uses the network kernel's call factory registered under bizName.
         */
        public Builder callFactory(String bizName) {
            // The net factory is fetched from a process-wide singleton on each call. A null
            // factory returned from it fails the null check in callFactory(RawCall.Factory).
            return callFactory(netFactory().getRawCallFactory(bizName));
        }

        /**
         * Uses a call factory the network kernel builds with the given injector.
         */
        public Builder callFactoryWithInjector(INetInjector injector) {
            return callFactory(netFactory().newRawCallFactory(injector));
        }

        private static INetFactory netFactory() {
            return RetrofitCallFactorySingleton.getNetFactory();
        }

        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptor == null) {
                throw new NullPointerException("interceptor == null");
            }
            // Interceptors run in the order they are added.
            interceptors.add(interceptor);
            return this;
        }

        public Builder addInterceptors(List<Interceptor> interceptors) {
            // A null list is ignored, but a null element inside it throws, as addInterceptor does.
            if (interceptors != null) {
                for (Interceptor interceptor : interceptors) {
                    addInterceptor(interceptor);
                }
            }
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            if (factory == null) {
                throw new NullPointerException("factory == null");
            }
            // User converter factories are asked in the order added, after BuiltInConverters.
            converterFactories.add(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            if (factory == null) {
                throw new NullPointerException("factory == null");
            }
            adapterFactories.add(factory);
            return this;
        }

        public Builder from(String from) {
            this.from = from;
            return this;
        }

        public Builder httpExecutor(Executor executor) {
            // Null is allowed and means the shared default pool is used.
            this.httpExecutor = executor;
            return this;
        }

        public Retrofit build() {
            // The base URL and the call factory are the only required settings; the rest either
            // has a default or may be empty.
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            if (callFactory == null) {
                throw new IllegalStateException("Call factory required.");
            }
            // Built-in converters first, so ResponseBody, RequestBody and Void pass through as they are.
            List<Converter.Factory> converters = new ArrayList<>();
            converters.add(new BuiltInConverters());
            converters.addAll(converterFactories);
            // The default adapter last, so Call<T> methods work without any adapter factory.
            List<CallAdapter.Factory> adapters = new ArrayList<>(adapterFactories);
            adapters.add(DefaultCallAdapterFactory.INSTANCE);
            Executor executor = httpExecutor != null ? httpExecutor : DEFAULT_CALLBACK_EXECUTOR;
            // The interceptors are copied too, so adding to this builder later does not change the
            // built instance.
            return new Retrofit(baseUrl, callFactory, new ArrayList<>(interceptors), converters, adapters, executor, from);
        }
    }
}
