// Stand-in for the services the host app gives the web container (the ServiceLoader table names it): its
// logger and statistics write to the log, its pool is a cached thread pool, and its container adapter
// is the app's web link from the KNB environment.
package com.sankuai.titans.protocol.services;

import android.util.Log;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceManager implements IServiceManager, IContainerAdapter, ILogger, IThreadPoolService, IStatisticsService {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    @Override
    public IContainerAdapter getContainerAdapter() {
        return this;
    }

    @Override
    public ILogger getLogger() {
        return this;
    }

    @Override
    public IThreadPoolService getThreadPoolService() {
        return this;
    }

    @Override
    public IStatisticsService getStatisticsService() {
        return this;
    }

    @Override
    public String getAppScheme() {
        KNBWebManager.IEnvironment environment = KNBWebManager.getEnvironment();
        return environment == null ? null : environment.getWebviewUri();
    }

    @Override
    public String getSchemeQuery() {
        return "url=";
    }

    @Override
    public void logError(String tag, String method, Throwable e) {
        Log.e(tag, method, e);
    }

    @Override
    public void executeOnThreadPool(String name, Runnable task) {
        POOL.execute(task);
    }

    @Override
    public void reportException(String source, String method, Throwable e) {
        Log.e(source, method, e);
    }
}
