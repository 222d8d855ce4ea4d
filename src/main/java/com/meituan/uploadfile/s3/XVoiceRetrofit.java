/*
 * Holds one lazily created Retrofit client whose base URL depends on a static environment setting.
 * The client combines the shared NetInjectorProxy, an RxJava call adapter, the JSON converter
 * factory and the MTGuardSecureStrategy interceptor. The base URL is read only when initRetrofit
 * runs, so setEnvironment must be called before the first createService, and a later change
 * reaches only a client rebuilt by another initRetrofit call.
 */
package com.meituan.uploadfile.s3;

import android.content.Context;

import com.meituan.sankuai.navisdk.shadow.proxy.RxJavaCallAdapterFactoryProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.mss.MssProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.sankuai.meituan.retrofit2.Retrofit;

/**
 * @ClassName:XVoiceRetrofit
 */
public class XVoiceRetrofit {

    private static final String DEV_HOST = "http://inf.dev.example/";

    private static final String DEBUG_HOST = "http://203.0.113.10:8080/";

    private static final String STAGING_HOST = "http://inf.staging.example/";

    private static final String ONLINE_HOST = "https://upload.example/";

    public static final int ENV_DEV = 0;
    public static final int ENV_TEST = 1;
    public static final int ENV_STAGING = 2;
    public static final int ENV_ONLINE = 3;

    //0,开发  1,测试  2,预发  3，线上
    public static int environment = ENV_STAGING;
    private Retrofit retrofit;
    private static Context appContext;
    /**
     * Stays at the online host until setEnvironment runs, even though environment starts at
     * ENV_STAGING.
     */
    private static String baseUrl = ONLINE_HOST;
    private String name;
    private static volatile XVoiceRetrofit instance;

    /**
     * The application context of the given context is stored, and only on the first call; later
     * calls ignore their argument.
     */
    public static XVoiceRetrofit getInstance(Context context) {
        if (instance == null) {
            synchronized (XVoiceRetrofit.class) {
                if (instance == null) {
                    appContext = context.getApplicationContext();
                    instance = new XVoiceRetrofit();
                }
            }
        }
        return instance;
    }

    public static void setEnvironment(int environment) {
        XVoiceRetrofit.environment = environment;
        // Levels 0 and 1 select the debug host and set MssProxy to offline. Levels 2 and 3, and
        // any larger value, select the online host; e.g. ENV_STAGING gives the online host.
        if (environment <= ENV_TEST) {
            MssProxy.setOnlineEnv(false);
            baseUrl = DEBUG_HOST;
        } else {
            MssProxy.setOnlineEnv(true);
            baseUrl = ONLINE_HOST;
        }
    }

    private XVoiceRetrofit() {
    }

    public void setContext(Context context) {
        // Affects only interceptors made by later initRetrofit calls; a client that is already
        // built keeps the context it was given.
        appContext = context.getApplicationContext();
    }

    public void initRetrofit() {
        RxJavaCallAdapterFactoryProxy rxJavaCallAdapterFactory = RxJavaCallAdapterFactoryProxy.createWithScheduler();
        final XVoiceConverterFactory converterFactory = XVoiceConverterFactory.createDefault();
        retrofit = new RetrofitProxy.Builder()
                .callFactoryWithInjector(CallFactory.getInjector())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .addConverterFactory(converterFactory)
                .addInterceptor(new MTGuardSecureStrategy(appContext))
                .build();
    }

    public <T>T createService(Class<T> clazz) {
        // Builds the client the first time a service is requested, using the base URL and context
        // current at that moment.
        if (retrofit == null) {
            initRetrofit();
        }
        return retrofit.create(clazz);
    }
}
