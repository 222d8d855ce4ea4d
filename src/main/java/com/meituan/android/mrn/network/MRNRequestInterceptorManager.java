/*
 * Holds request interceptors in two groups: global ones in a list, and per-module ones in a
 * multi-value map keyed by module name. Interceptors arrive through the add calls or through
 * IMRNRequestModuleInterceptors providers; a provider's list goes to the global group and its map
 * goes to the module group. Providers found by ServiceLoader are registered lazily, on the first
 * module lookup after ServiceLoader is initialized.
 */
package com.meituan.android.mrn.network;

import android.text.TextUtils;

import com.meituan.android.mrn.utils.collection.MultiValueMap;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MRNRequestInterceptorManager {
    public static final MRNRequestInterceptorManager INSTANCE = new MRNRequestInterceptorManager();

    /**
     * Becomes true once service providers are registered. It stays false while ServiceLoader is
     * uninitialized, so later lookups try again.
     */
    private boolean serviceLoaded = false;

    /**
     * 按module区分的interceptor
     */
    protected MultiValueMap<String, MRNRequestModuleInterceptor> interceptorsByModule = new MultiValueMap<>(new MultiValueMap.Config<String, MRNRequestModuleInterceptor>() {
        @Override
        public boolean allowsDuplicates() {
            return true;
        }

        @Override
        public Collection<MRNRequestModuleInterceptor> createCollection() {
            return new CopyOnWriteArrayList<>();
        }

        @Override
        public Map<String, Collection<MRNRequestModuleInterceptor>> createMap() {
            return new ConcurrentHashMap<>();
        }
    });

    /**
     * 全局的interceptor
     */
    protected CopyOnWriteArrayList<MRNRequestModuleInterceptor> globalInterceptors = new CopyOnWriteArrayList<>();

    private MRNRequestInterceptorManager() {
    }

    private void loadServiceInterceptors() {
        if (serviceLoaded) {
            return;
        }
        // Returning before the lock leaves serviceLoaded false, so the load is retried on the next
        // call. The check is repeated inside the lock so that two threads cannot both register the
        // same providers.
        if (!ServiceLoader.isInitialized()) {
            return;
        }
        synchronized (this) {
            if (serviceLoaded) {
                return;
            }
            List<IMRNRequestModuleInterceptors> serviceList = ServiceLoader.loadServices(IMRNRequestModuleInterceptors.class, null);
            if (serviceList != null && !serviceList.isEmpty()) {
                for (IMRNRequestModuleInterceptors impl : serviceList) {
                    registerInterceptors(impl);
                }
            }
            serviceLoaded = true;
        }
    }

    public void addModuleInterceptor(String module, MRNRequestModuleInterceptor interceptor) {
        if (interceptor != null && !TextUtils.isEmpty(module)) {
            interceptorsByModule.put(module, interceptor);
        }
    }

    /**
     * A provider's list entries become global interceptors and its map entries become module
     * interceptors keyed by module name. Null entries are dropped by the add methods.
     */
    public void registerInterceptors(IMRNRequestModuleInterceptors interceptors) {
        if (interceptors == null) {
            return;
        }
        Collection<MRNRequestModuleInterceptor> interceptorList = interceptors.getInterceptors();
        if (interceptorList != null) {
            for (MRNRequestModuleInterceptor interceptor : interceptorList) {
                addGlobalInterceptor(interceptor);
            }
        }
        Map<String, MRNRequestModuleInterceptor> interceptorMap = interceptors.getInterceptorMap();
        if (interceptorMap != null) {
            for (Map.Entry<String, MRNRequestModuleInterceptor> item : interceptorMap.entrySet()) {
                addModuleInterceptor(item.getKey(), item.getValue());
            }
        }
    }

    /**
     * Gathers interceptors for each module in the order given; a module listed twice, or an
     * interceptor added twice, shows up more than once. Global interceptors are not included. Null
     * or empty modules give an empty list.
     */
    List<MRNRequestModuleInterceptor> getModuleInterceptors(List<String> modules) {
        loadServiceInterceptors();
        List<MRNRequestModuleInterceptor> allInterceptorList = new CopyOnWriteArrayList<MRNRequestModuleInterceptor>();
        if (modules != null && modules.size() > 0) {
            for (String module : modules) {
                Collection<MRNRequestModuleInterceptor> interceptorList = interceptorsByModule.get(module);
                if (interceptorList != null) {
                    allInterceptorList.addAll(interceptorList);
                }
            }
        }
        return allInterceptorList;
    }

    public void removeModuleInterceptor(String module, MRNRequestModuleInterceptor interceptor) {
        if (interceptor != null && !TextUtils.isEmpty(module)) {
            interceptorsByModule.remove(module, interceptor);
        }
    }

    public void unregisterInterceptors(IMRNRequestModuleInterceptors interceptors) {
        if (interceptors == null) {
            return;
        }
        Collection<MRNRequestModuleInterceptor> interceptorList = interceptors.getInterceptors();
        if (interceptorList != null) {
            for (MRNRequestModuleInterceptor interceptor : interceptorList) {
                removeGlobalInterceptor(interceptor);
            }
        }
        Map<String, MRNRequestModuleInterceptor> interceptorMap = interceptors.getInterceptorMap();
        if (interceptorMap != null) {
            for (Map.Entry<String, MRNRequestModuleInterceptor> item : interceptorMap.entrySet()) {
                removeModuleInterceptor(item.getKey(), item.getValue());
            }
        }
    }

    public void addGlobalInterceptor(MRNRequestModuleInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        globalInterceptors.add(interceptor);
    }

    /**
     * Read-only view of the live list, so later adds and removes show through it.
     */
    public List<MRNRequestModuleInterceptor> getGlobalInterceptors() {
        return Collections.unmodifiableList(globalInterceptors);
    }

    public void removeGlobalInterceptor(MRNRequestModuleInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        // Removes only the first equal entry, so an interceptor added twice is still present once.
        globalInterceptors.remove(interceptor);
    }
}
