/*
 * Keeps one static OkHttpClient and hands out NetService proxies bound to a caller-chosen base
 * URL. init stores the Context and builds the client once. If init has not built it, getService
 * does so lazily, and if construction fails it falls back to Retrofit's default client, which has
 * none of the interceptors below. Requests pass through the interceptors in the order they are
 * added: header stamping, the offline-cache switch, the header and cookie listeners, response
 * monitoring, Ok3CandyInterceptor and finally logging; responses travel back in reverse order. The
 * two listeners are single slots set through chained setters and read on OkHttp's threads.
 */
package com.meituan.ssologin.retrofit;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.Ok3CandyInterceptor;
import com.meituan.ssologin.SdkInfo;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.utils.BaseHttpTool;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.cat.SSOCatMonitorUtil;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * RetrofitManager is used for interceptors to add headers and retrofit to get the instance.
 */

public class RetrofitManager {
    /**
     * Applied in seconds to connect, write and read as three separate limits, not as one total for
     * the call.
     */
    private static final long TIMEOUT = 10;
    /**
     * Static, so every NetService returned by getService shares this client, its connection pool
     * and its disk cache, whatever base URL it uses.
     */
    private static OkHttpClient mHttpClient;
    private static RetrofitManager mInstance;
    /**
     * Set only by init; getService passes it to constructClient, so a getService call before init
     * builds the client with a null Context.
     */
    private Context mContext;
    /**
     * Single listener slot: setting a new one replaces the old one, and null turns the callback
     * off.
     */
    private RetrofitManager.onCookieListener mCookieListener;
    private RetrofitManager.onHeadersListener mHeaderListener;

    private RetrofitManager() {
    }

    /**
     * Any Throwable during construction is logged and turned into null, which getService takes as
     * the signal to use Retrofit's default client.
     */
    private OkHttpClient constructClient(final Context context) {
        try {
            File fileCache = new File(getExternalCacheDir(context));

            // The disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB) and
            // lives in the directory chosen by getExternalCacheDir.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .cache(new Cache(fileCache, 100 * 1024 * 1024))
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(@NonNull Chain chain) throws IOException {//此拦截器主要是要求带参数的url和系统时间
                            Request request = chain.request();
                            String path = request.url().url().getPath();
                            // The date is computed once and used both as the Date header and
                            // inside the Authorization value, so the two always match; the
                            // signature covers only the method and the URL path, because getPath
                            // drops the query string.
                            String date = BaseHttpTool.getHttpDate();
                            // addHeader appends rather than replaces, so a header of the same name
                            // already on the request stays alongside these. native-client-id is
                            // read from SsoLoginAgent on every request, so a value set later is
                            // picked up without rebuilding the client.
                            Request newRequest = request.newBuilder()
                                    .addHeader("Date", date)
                                    .addHeader("Authorization", BaseHttpTool.buildMwsAuthorization(request.method(), path, date))
                                    .addHeader("version", SdkInfo.getInstance().getVersionName())
                                    .addHeader("client-type", "native")
                                    .addHeader("scene-type", "NativeScene")
                                    .addHeader("platform", "4")
                                    .addHeader("native-client-id",SsoLoginAgent.getInstance().getBuilder().getNativeClientId())
                                    .build();
                            return chain.proceed(newRequest);
                        }
                    })
                    .addInterceptor(getNetworkInterceptor(context))
                    .addInterceptor(getInterceptor())
                    .addInterceptor(responseInterceptor())
                    .addInterceptor(mtguardInterceptor())
                    .retryOnConnectionFailure(true);
            HttpLoggingInterceptor.Logger logger = new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Utils.logDebug("okhttpRequest", message);
                }
            };
            // Only request lines are logged so that credentials, cookies and tokens stay out of the log
            HttpLoggingInterceptor levelInterceptor = new HttpLoggingInterceptor(logger).setLevel(HttpLoggingInterceptor.Level.BASIC);
            // Added last, so what it logs is the request after every earlier interceptor has
            // altered it.
            builder.addInterceptor(levelInterceptor);
            return builder.build();
        } catch (Throwable e) {
            Utils.logException(e);
            return null;
        }
    }

    /**
     * Creates only the parent directories of filePath, not filePath itself; if getParentFile
     * returns null, the resulting exception is logged and swallowed.
     */
    public static void createFileFolder(String filePath) {
        try {
            File vFile = new File(filePath);
            vFile.getParentFile().mkdirs();
        } catch (Throwable e) {
            Utils.logException(e);
        }
    }

    /**
     * Double-checked lazy creation: the class lock is taken only while the instance is still null.
     */
    public static RetrofitManager getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitManager.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitManager();
                }
            }
        }
        return mInstance;
    }

    private Context getContext(Context context) {
        if (context.getApplicationContext() != null) {
            return context.getApplicationContext();
        }
        return context;
    }

    /**
     * Prefers the app's external cache directory. When that is null it builds <external
     * storage>/Android/data/<package>/cache by hand if storage is mounted, otherwise it uses the
     * internal cache directory. For example, package com.example.app on mounted storage gives a
     * path ending in /Android/data/com.example.app/cache.
     */
    public String getExternalCacheDir(Context context) {
        StringBuilder cacheDir = new StringBuilder();
        try {
            File vCacheDir = context.getExternalCacheDir();
            if (vCacheDir != null) {
                cacheDir.append(vCacheDir.getAbsolutePath());
            } else {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    cacheDir.append(Environment.getExternalStorageDirectory().getPath()).append("/Android/data/").append(context.getPackageName()).append("/cache");
                } else {
                    cacheDir.append(context.getCacheDir().getAbsolutePath());
                }
            }
            return cacheDir.toString();
        } catch (Throwable e) {
            // On any failure the fallback is <external files dir>/sso/cache, and createFileFolder
            // makes its parent sso directory; if this also fails, whatever the builder had
            // collected so far is returned.
            Utils.logException(e);
            try {
                File vFileDir = context.getExternalFilesDir("sso");
                File vCacheFile = new File(vFileDir, "cache");
                String cacheDir1 = vCacheFile.toString();
                createFileFolder(cacheDir1);
                return cacheDir1;
            } catch (Throwable t) {
                Utils.logException(t);
            }
            return cacheDir.toString();
        }
    }

    /**
     * Builds a new Retrofit and proxy on every call. Retrofit requires url to end with a slash,
     * and baseUrl throws IllegalArgumentException otherwise.
     */
    public NetService getService(String url) {
        if (mHttpClient == null) {
            mHttpClient = constructClient(mContext);
        }
        // A null client means constructClient failed; the service then runs on Retrofit's own
        // client, without the cache, headers, listeners or monitoring set up here.
        if(mHttpClient == null){
            return new Retrofit.Builder().addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).baseUrl(url).build().create(NetService.class);
        }else {
            return new Retrofit.Builder().addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(mHttpClient).addConverterFactory(GsonConverterFactory.create()).baseUrl(url).build().create(NetService.class);
        }
    }

    /**
     * Only the first successful construction takes effect. Later calls replace mContext but keep
     * the existing client, whose network interceptor still holds the earlier Context.
     */
    public void init(Context context) {
        this.mContext = context;
        if (mHttpClient == null) {
            mHttpClient = constructClient(context);
        }
    }

    private Interceptor getInterceptor() {
        final Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(@NonNull final Chain chain) throws IOException {
                // Proceeds first, so the listeners see the final response, including responses
                // served from cache further down the chain.
                Response proceed = chain.proceed(chain.request());
                if (mHeaderListener != null) {
                    mHeaderListener.obtainHeaders(proceed.headers());
                }
                if (mCookieListener != null) {
                    // Set-Cookie values are copied into a fresh list, one entry per header line;
                    // when the response sets no cookies, an empty list is delivered.
                    List<String> cookies = new ArrayList<>();
                    cookies.addAll(proceed.headers("Set-Cookie"));
                    mCookieListener.obtainCookies(cookies);
                }
                return proceed;
            }
        };
        return interceptor;
    }

    private Interceptor getNetworkInterceptor(final Context context) {
        final Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                // 28 days in seconds, 60 * 60 * 24 * 28 = 2,419,200, used as the max-stale value.
                int maxAge = 60 * 60 * 24 * 28;
                Request request = chain.request();
                //如果有网络，从网络获取
                if (Utils.isNetworkAvailable(context)) {
                    Response response = chain.proceed(request);
                    return response.newBuilder()
                            .header("Cache-Control", "public, only-if-cached," + "max-stale=" + maxAge)
                            .removeHeader("Pragma")
                            .build();
                } else {
                    //如果没网络，强制使用缓存，缓存不可用时抛出ConnectException
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                    // With FORCE_CACHE and no usable cached entry, OkHttp answers with an
                    // unsuccessful 504 response without touching the network, which leads to the
                    // ConnectException branch.
                    Response response = chain.proceed(request);
                    if (response != null && response.isSuccessful()) {
                        return response;
                    } else {
                        throw new ConnectException();
                    }
                }
            }
        };
        return interceptor;
    }

    private Interceptor mtguardInterceptor() {
        final Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // A new Ok3CandyInterceptor is created for each request and given the live chain,
                // so it decides how the request continues from here.
                return new Ok3CandyInterceptor().intercept(chain);
            }
        };
        return interceptor;
    }

    private Interceptor responseInterceptor() {
        final Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response vResponse = chain.proceed(chain.request());
                // Reports each response with its status code and returns it unchanged; it sits
                // after the header and cookie listener and before Ok3CandyInterceptor in the
                // chain.
                SSOCatMonitorUtil.monitorResponse(vResponse, vResponse.code());
                return vResponse;
            }
        };
        return interceptor;
    }

    /**
     * Returns this, so setOnHeaderListener can be chained onto the same call.
     */
    public RetrofitManager setOnCookieListener(onCookieListener cookieListener) {
        this.mCookieListener = cookieListener;
        return this;
    }

    public RetrofitManager setOnHeaderListener(onHeadersListener headerListener) {
        this.mHeaderListener = headerListener;
        return this;
    }

    public interface onHeadersListener {
        public void obtainHeaders(Headers headers);
    }

    public interface onCookieListener {
        public void obtainCookies(List<String> cookies);
    }
}
