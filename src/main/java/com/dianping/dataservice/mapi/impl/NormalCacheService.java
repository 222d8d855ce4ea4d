/*
 * Routes each cache operation to one of three caches chosen by the request's cache type, each
 * backed by its own CacheDBOperateImpl over one shared DPCacheDatabaseHelper. The caches are built
 * lazily in synchronized getters, so each exists at most once per service instance and is created
 * on first use. Non-MApi requests, and cache types other than CRITICAL and SERVICE, use the
 * default cache.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.cache.impl.BlobCacheService;
import com.dianping.dataservice.cache.impl.CacheDBOperateImpl;
import com.dianping.dataservice.cache.impl.DPServiceCacheService;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.util.Log;

/**
 * CacheService 接口实现类，按请求的缓存类型分派到不同数据表的缓存器
 */
public class NormalCacheService implements CacheService {
    private static final String TAG = "NormalCacheService";

    private Context context;

    /**
     * Created in the constructor from the context and shared by all three caches.
     */
    private DPCacheDatabaseHelper dbHelper;

    /*
     * 缓存请求服务
     */
    private HttpService httpService;

    /**
     * 关键业务缓存
     */
    private BlobCacheService criticalCache;
    /**
     * 默认缓存
     */
    private BlobCacheService defaultCache;
    /**
     * 缓存业务服务缓存
     */
    private DPServiceCacheService serviceCache;

    /**
     * Synchronized so concurrent first calls create a single instance; the "c0" name keeps this
     * cache's storage apart from "c1" and "c2".
     */
    private synchronized BlobCacheService getCriticalCache() {
        if (criticalCache == null) {
            CacheDBOperateImpl operate = new CacheDBOperateImpl(dbHelper, "c0");
            criticalCache = new BlobCacheService(operate);
        }
        return criticalCache;
    }

    private synchronized BlobCacheService getDefaultCache() {
        if (defaultCache == null) {
            CacheDBOperateImpl operate = new CacheDBOperateImpl(dbHelper, "c1");
            defaultCache = new BlobCacheService(operate);
        }
        return defaultCache;
    }

    private synchronized DPServiceCacheService getServiceCache() {
        if (serviceCache == null) {
            CacheDBOperateImpl operate = new CacheDBOperateImpl(dbHelper, "c2");
            // Unlike the two blob caches, this one also receives the HttpService.
            serviceCache = new DPServiceCacheService(httpService, operate);
        }
        return serviceCache;
    }

    /**
     * 根据请求的Type选择缓存器
     */
    private CacheService selectCache(Request request) {
        // Any case not matched here, including requests that are not MApiRequest, falls through to
        // the default cache.
        if (request instanceof MApiRequest) {
            switch (((MApiRequest) request).getCacheType()) {
            case CRITICAL:
                return getCriticalCache();
            case SERVICE:
                return getServiceCache();
            }
        }
        return getDefaultCache();
    }

    public NormalCacheService(Context context, HttpService httpService) {
        this.context = context;
        this.httpService = httpService;
        this.dbHelper = new DPCacheDatabaseHelper(context);
    }

    public synchronized void flush() {
    }

    @Override
    public void remove(Request request) {
        if (Log.isLoggable(3)) {
            Log.debug(TAG, "mapi cache delete " + request.url());
        }
        selectCache(request).remove(request);
    }

    @Override
    public void clear() {
        Log.info(TAG, "mapi cache clear");
        // Goes through every getter, so clearing also creates any cache not built yet.
        getCriticalCache().clear();
        getDefaultCache().clear();
        getServiceCache().clear();
    }

    /**
     * Only the default cache is trimmed, and only if it already exists; otherwise 0 is returned
     * without creating it, and msTime is passed to trim unchanged.
     */
    public int getCachedCount(int msTime) {
        if (defaultCache != null) {
            return defaultCache.trim(msTime);
        }
        return 0;
    }

    @Override
    public boolean store(Request request, HttpResponse response, long duration) {
        // Like isValid, exec, execSync, abort and remove, this delegates to the cache selectCache
        // picks, so a request must keep the same cache type between store and read to reach the
        // same data.
        return selectCache(request).store(request, response, duration);
    }

    @Override
    public boolean isValid(Request request, long duration) {
        return selectCache(request).isValid(request, duration);
    }

    @Override
    public void exec(HttpRequest request, RequestHandler<HttpRequest, HttpResponse> handler) {
        selectCache(request).exec(request, handler);
    }

    @Override
    public HttpResponse execSync(HttpRequest request) {
        return selectCache(request).execSync(request);
    }

    @Override
    public void abort(HttpRequest request,
            RequestHandler<HttpRequest, HttpResponse> handler, boolean interruptIfRunning) {
        selectCache(request).abort(request, handler, interruptIfRunning);
    }

}
