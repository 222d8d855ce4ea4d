package com.sankuai.meituan.kernel;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 对外提供获取服务的方法
 */
public final class MKernel {
    private static Map<Class, Object> serviceCache = new ConcurrentHashMap<>();
    private static final String SERVICE_NOT_FOUND = "Service not found";
    private static OnErrorListener errorListener;

    /**
     * Calling this again replaces the listener. ServiceLoader is initialised only if it is not
     * already.
     */
    public synchronized static void initialize(Context context, OnErrorListener listener) {
        if(!ServiceLoader.isInitialized()){
            //如果没有初始化，初始化ServiceLoader
            ServiceLoader.init(context, null);
        }
        MKernel.errorListener = listener;
    }

    public static <T> T getService(Class<T> clazz) {
        //First try to get it directly from the cache.
        T service = (T) serviceCache.get(clazz);
        if (service != null) {
            //Directly return the service from cache.
            return service;
        }

        //Next, check the cache again while holding the lock on the requested class.
        synchronized (clazz) {
            // Rechecked under the lock because another thread may have cached it meanwhile.
            if (serviceCache.containsKey(clazz)) {
                //return the service from cache.
                return (T) serviceCache.get(clazz);
            }

            List<T> services = ServiceLoader.createServices(clazz, null, new Object[0]);
            // Misses are not cached, so every later call loads again and reports again.
            if (services.isEmpty() || services.get(0) == null) {
                //Service not found.
                reportError(SERVICE_NOT_FOUND, new RuntimeException(SERVICE_NOT_FOUND));
                Log.e("MKernel", "ERROR_NOT_FOUND: " + clazz.getName());
                return null;
            }
            //put the service into cache.
            serviceCache.put(clazz, services.get(0));
            return (T) serviceCache.get(clazz);
        }
    }

    private static void reportError(String msg, Throwable throwable) {
        // With no listener set, errors are only logged.
        if (errorListener != null) {
            Bundle bundle = new Bundle();
            bundle.putString(OnErrorListener.KEY_MSG, msg);
            errorListener.onError(throwable, bundle);
        }
    }
}
