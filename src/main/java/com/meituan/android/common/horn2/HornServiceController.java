/*
 * Builds and caches the Retrofit services that the Horn client uses to pull configuration, and
 * routes fetch requests to batch or single fetchers. Each getter creates its service once under
 * the instance lock. createRetrofitService picks a call factory from the service type, a factory
 * set on the configuration, the shark flag or a stored batch type, and then picks a base URL. The
 * switches come from a JSON record in local storage, read by loadConfig on the first use of any
 * flag. Every non-shark service gets an interceptor that, while storage reports mock mode,
 * redirects requests to mockHost and carries the original host and scheme in headers.
 */
package com.meituan.android.common.horn2;

import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.meituan.android.common.horn.HornConfiguration;
import com.meituan.android.common.horn2.storage.ILocalStorage;
import com.meituan.android.common.horn2.storage.StorageBean;
import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Horn网络接口的管理类，使用UC或OkHttp，或Shark
 */
public class HornServiceController {
    //horn内部异常反馈
    private final HornInnerReporter reporter = new HornInnerReporter("HornServiceController", 3);
    /**
     * Hands every request to rewriteForMock. It is attached directly to non-shark builders and
     * passed to HORN3_HELPER for shark builders.
     */
    private final Interceptor mockInterceptor = new Interceptor() {
        @Override
        public RawResponse intercept(Chain chain) throws IOException {
            return rewriteForMock(chain);
        }
    };

    /**
     * Values of the stored hornBatchType. Any value other than TYPE_OKHTTP selects the
     * URL-connection factory, and TYPE_UC_R only changes the from label to uc_r.
     */
    static final int TYPE_UC_R = 0x1;
    static final int TYPE_UC_NR = 0x2;
    static final int TYPE_OKHTTP = 0x3;

    /**
     * Labels passed to Retrofit.Builder.from on the batch-type path; every other path keeps the
     * label Horn.
     */
    static final String UC_R_NAME = "uc_r";
    static final String UC_NR_NAME = "uc_nr";
    static final String OKHTTP_NAME = "okhttp";
    
    // 提供给Shark使用
    public static Horn3ServiceHelper HORN3_HELPER = new Horn3ServiceHelper(){
        // The default helper leaves the builder unchanged, so shark services built with it carry
        // no mock interceptor.
        @Override
        public void configureBuilder(@NonNull Retrofit.Builder builder, @NonNull Interceptor interceptor) {

        }

        // HORN3_HELPER is public and non-final, so it can be replaced. Services that are already
        // cached keep the factory they were built with.
        @NonNull
        @Override
        public RawCall.Factory getCallFactory() {
            return RetrofitCallFactorySingleton.getCallFactory("defaultnvnetwork");
        }
    };

    private final HornManager manager;

    private final ILocalStorage storage;

    /**
     * One cached service per combination of shark use and horn3 base URL. Each is created at most
     * once through double-checked locking on this.
     */
    @GuardedBy("this") private volatile HornService service;
    @GuardedBy("this") private volatile IHorn3Service horn3Api;
    @GuardedBy("this") private volatile HornService horn3Service;
    @GuardedBy("this") private volatile HornService sharkService;
    @GuardedBy("this") private volatile HornService sharkHorn3Service;

    /**
     * Null means loadConfig has not run yet. loadConfig fills all four fields together, so a null
     * check on any one of them loads the rest.
     */
    private Integer batchType;
    private Boolean useRetry;
    private Boolean useShark;
    private Boolean horn3UseShark;

    private static final String mockHost = "mock.example";
    private static final String scheme = "http";

    HornServiceController(HornManager manager, ILocalStorage storage) {
        this.manager = manager;
        this.storage = storage;
    }

    /**
     * Factory precedence: IHorn3Service always follows horn3UseShark, then a factory set on the
     * configuration, then enableShark with hornUseShark, and otherwise the batch type. For
     * example, with no configured factory, enableShark false and batch type 0x1, the result is a
     * URL-connection factory labelled uc_r, while 0x3 gives the singleton okhttp factory labelled
     * okhttp.
     */
    private <T> T createRetrofitService(Class<T> type, boolean enableShark, boolean horn3Url) {
        HornConfiguration configuration = InnerHorn.getConfiguration();
        RawCall.Factory callFactory;
        // 看一下是否使用shark以及使用的模式
        String from = "Horn";
        // Stays false on the configured-factory and batch-type paths, so those services always get
        // the mock interceptor.
        boolean isUseShark = false;

        if(type == IHorn3Service.class) {
            isUseShark = isHorn3UseShark();
            callFactory = isUseShark ? HORN3_HELPER.getCallFactory():UrlConnectionCallFactory.create();
        } else if(configuration.callFactory() != null) {
            // 如果用户自己set了callfactory，创建一个用自己的callfactory的service
            callFactory = configuration.callFactory();
        } else if(enableShark) {
            // shark的sharkCall
            isUseShark = isUseShark();
            callFactory = isUseShark ? HORN3_HELPER.getCallFactory():UrlConnectionCallFactory.create();
        }  else {
            int batchType = getBatchType();
            if (batchType == TYPE_OKHTTP) {
                callFactory = RetrofitCallFactorySingleton.getCallFactory("defaultokhttp");
                from = OKHTTP_NAME;
            } else {
                callFactory = UrlConnectionCallFactory.create();
                from = batchType == TYPE_UC_R ? UC_R_NAME : UC_NR_NAME;
            }
        }

        // IHorn3Service and horn3Url true both use the horn3 base URL. Only HornService with
        // horn3Url false uses baseUrl.
        String baseUrl;
        if(type == IHorn3Service.class)
            baseUrl = configuration.horn3BaseUrl();
        else if(horn3Url)
            baseUrl = configuration.horn3BaseUrl();
        else
            baseUrl = configuration.baseUrl();
        Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl)
                .callFactory(callFactory).from(from).addConverterFactory(GsonConverterFactory.create());
        if(!isUseShark)
            b.addInterceptor(mockInterceptor);
        else
            HORN3_HELPER.configureBuilder(b, mockInterceptor);

        Retrofit r = b.build();
        return r.create(type);
    }

    /**
     * 读取配置
     */
    private void loadConfig() {
        // Switches live in the customer JSON of the horn_refactor bean. A missing bean, empty text
        // or unparsable JSON all fall back to the same defaults: TYPE_UC_NR, no retry, no shark
        // for HornService, and shark for the horn3 API.
        StorageBean bean = storage.getStorageBean("horn_refactor", 0);
        if(bean!=null && !TextUtils.isEmpty(bean.customer)) {
            try {
                JSONObject json = new JSONObject(bean.customer);
                useRetry = json.optBoolean("hornUseRetry", false);
                useShark = json.optBoolean("hornUseShark", false);
                // Missing keys take per-key defaults, so a record of {"hornBatchType":3} turns on
                // okhttp and keeps horn3UseShark true.
                horn3UseShark = json.optBoolean("horn3UseShark", true);
                batchType = json.optInt("hornBatchType", TYPE_UC_NR);
            } catch (Throwable e) {
                batchType = TYPE_UC_NR;
                useRetry = useShark = false;
                horn3UseShark = true;
            }
        } else {
            batchType = TYPE_UC_NR;
            useRetry = useShark = false;
            horn3UseShark = true;
        }
    }

    /**
     * The inner null check stops a second waiting thread from reading storage again after the
     * first thread has filled the fields.
     */
    private boolean isHorn3UseShark() {
        if(horn3UseShark == null) {
            synchronized (this) {
                if(horn3UseShark == null)
                    loadConfig();
            }
        }
        return horn3UseShark;
    }

    private boolean isUseShark() {
        if(useShark == null) {
            synchronized (this) {
                if(useShark == null)
                    loadConfig();
            }
        }
        return useShark;
    }

    /**
     * Passes sharkCall false, but the IHorn3Service branch ignores that value and follows
     * horn3UseShark instead.
     */
    public IHorn3Service getHorn3Api(){
        if(horn3Api == null){
            synchronized (this){
                if(horn3Api == null){
                    horn3Api =  createService(IHorn3Service.class, false);
                }
            }
        }
        return horn3Api;
    }

    /**
     * horn2的服务使用UC或OkHttp网络服务
     */
    public HornService getService(boolean isHorn3) {
        // isHorn3 only selects the horn3 base URL. Both services cached here take the configured
        // or batch-type factory, never the helper's factory.
        if(isHorn3){
            if(horn3Service == null){
                synchronized (this){
                    if(horn3Service == null)
                        horn3Service= createRetrofitService(HornService.class, false, true);
                }
            }
            return horn3Service;
        }

        if(service == null) {
            synchronized (this) {
                if(service == null) {
                    service = createRetrofitService(HornService.class, false, false);
                }
            }
        }
        return service;
    }

    int getBatchType() {
        if(batchType == null) {
            synchronized (this) {
                if(batchType == null)
                    loadConfig();
            }
        }
        return batchType;
    }

    /**
     * 可能被使用的SharkService
     */
    public HornService getSharkService(boolean isHorn3) {
        // Shark variants use the helper's factory only when no configuration factory is set and
        // hornUseShark is true; otherwise they use a URL-connection factory.
        if(isHorn3){
            if(sharkHorn3Service == null){
                synchronized (this){
                    if(sharkHorn3Service == null)
                        sharkHorn3Service = createRetrofitService(HornService.class, true, true);
                }
            }
            return sharkHorn3Service;
        }
        if(sharkService == null) {
            synchronized (this) {
                if(sharkService == null) {
                    sharkService = createRetrofitService(HornService.class, true, false);
                }
            }
        }
        return sharkService;
    }

    /**
     * Rebuilds the URL with the http scheme and mockHost, keeps the raw path and query, and
     * records the original host and scheme in MK headers. Any exception during the rewrite is
     * reported, and the unmodified request proceeds, because request is replaced only after the
     * builder succeeds.
     */
    @VisibleForTesting
    RawResponse rewriteForMock(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        try {
            if(storage.isMock()) {
                String url = request.url();
                URI uri = new URI(url);
                HttpUrl mockUrl = new HttpUrl.Builder().scheme(scheme).host(mockHost).encodedPath(uri.getRawPath()).query(uri.getRawQuery()).build();
                Request.Builder builder = request.newBuilder().url(mockUrl.toString())
                        .addHeader("MKOriginHost", uri.getHost()).addHeader("MKScheme", uri.getScheme())
                        .addHeader("MKTunnelType", "http").addHeader("MKAppID", "10");
                // mkunionid is added only when the configured UUID service returns non-empty text.
                String unionid = InnerHorn.getConfiguration().uuidService().getUUID(InnerHorn.appContext);
                if(!TextUtils.isEmpty(unionid))
                    builder.addHeader("mkunionid", unionid);
                request = builder.build();
            }
        } catch (Throwable e) {
            reporter.report(e);
        }
        return chain.proceed(request);
    }

    private <T> T createService(Class<T> clazz, boolean sharkCall) {
        return createRetrofitService(clazz, sharkCall, false);
    }

    boolean isUseRetry(){
        if(useRetry == null) {
            synchronized (this) {
                if(useRetry == null)
                    loadConfig();
            }
        }
        return useRetry;
    }

    /**
     * Splits requests by whether the manager enables sync for each request's controller, and
     * fetches each group with that value as its merge flag. While HornFetcherBatch.batchFailed is
     * set, each group is fetched one request at a time. type reaches only batch fetches. An empty
     * list does nothing.
     */
    @WorkerThread
    public void fetchConfigs(@NonNull List<HornConfigRequest> requests, String type) {
        List<HornConfigRequest> nonMergeRequests = new ArrayList<>();
        List<HornConfigRequest> mergeRequests = new ArrayList<>();
        for(HornConfigRequest request: requests) {
            if(!manager.isSyncEnabled(request.controller.name)) {
                nonMergeRequests.add(request);
            } else {
                mergeRequests.add(request);
            }
        }
        if(!nonMergeRequests.isEmpty()) {
            if(HornFetcherBatch.batchFailed) {
                HornFetcher fetcher = new HornFetcher(manager, storage, false);
                for(HornConfigRequest request: nonMergeRequests) {
                    fetcher.fetch(request);
                }
            } else {
                HornFetcherBatch batch = new HornFetcherBatch(storage, manager, InnerHorn.appContext, false);
                batch.fetchBatch(nonMergeRequests, type);
            }
        }
        if(!mergeRequests.isEmpty()) {
            if(HornFetcherBatch.batchFailed) {
                HornFetcher fetcher = new HornFetcher(manager, storage, true);
                for(HornConfigRequest request: mergeRequests) {
                    fetcher.fetch(request);
                }
            } else {
                HornFetcherBatch batch = new HornFetcherBatch(storage, manager, InnerHorn.appContext, true);
                batch.fetchBatch(mergeRequests, type);
            }
        }
    }
    
    /**
     * A single request is never batched; its merge flag comes from the manager's sync setting for
     * its controller.
     */
    @WorkerThread
    public void fetchConfig(@NonNull HornConfigRequest request) {
        boolean isMerge = manager.isSyncEnabled(request.controller.name);
        HornFetcher fetcher = new HornFetcher(manager, storage, isMerge);
        fetcher.fetch(request);
    }

    // 用于配置Shark服务
    public interface Horn3ServiceHelper{
        /**
         * configureBuilder receives the mock interceptor for shark builders, and getCallFactory
         * supplies their call factory.
         */
        void configureBuilder(@NonNull Retrofit.Builder builder, @NonNull Interceptor interceptor);
        @NonNull
        RawCall.Factory getCallFactory();
    }
}
