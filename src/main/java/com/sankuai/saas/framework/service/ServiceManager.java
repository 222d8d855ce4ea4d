/*
 * Process-wide registry from service interfaces to factories, reached through getInstance.
 * Registration stores one factory under an interface and every interface it extends. getService
 * looks up the exact requested class, asks its factory for an instance and may wrap it in a proxy,
 * and releaseService returns instances to recycling factories. The map is locked only around reads
 * and writes, so factory calls run unlocked.
 */
package com.sankuai.saas.framework.service;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.BundleContext;
import com.sankuai.saas.framework.service.factory.IRecycle;
import com.sankuai.saas.framework.service.factory.IServiceFactory;
import com.sankuai.saas.framework.service.factory.SingletonServiceFactory;
import com.sankuai.saas.framework.service.proxy.ServiceInvokeHandler;
import com.sankuai.saas.framework.utils.BundleLog;
import com.sankuai.saas.framework.utils.ClzUtils;
import com.sankuai.saas.framework.utils.Preconditions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务管理器
 */
public final class ServiceManager {
    private static final String TAG = "Service";

    /**
     * Keyed by interface class; every access synchronizes on this map.
     */
    private final Map<Class, IServiceFactory> factories = new HashMap<>();

    /**
     * Depth-first walk: for C extends A, B and A extends D, the list becomes C, A, D, B. A shared
     * parent can appear twice, which does no harm to put or remove.
     */
    private static void collectInterfaces(@NonNull Class serviceClass, List<Class> list) {
        if (serviceClass.isInterface()) {
            list.add(serviceClass);
        }
        Class[] interfaces = serviceClass.getInterfaces();
        if (interfaces != null && interfaces.length > 0) {
            for (Class inter : interfaces) {
                collectInterfaces(inter, list);
            }
        }
    }

    @NonNull
    public <T> T getService(@NonNull Class<T> serviceClass, boolean forceProxy) {
        Preconditions.requireNonNullWithMessage(serviceClass, "the service class shouldn't be null");
        Preconditions.requireInterface(serviceClass, "the service(" + ClzUtils.getSimpleClassName(serviceClass) + ") class must be a interface");

        Object instance = null;
        IServiceFactory factory;
        synchronized (factories) {
            factory = this.factories.get(serviceClass);
        }
        if (factory != null) {
            try {
                instance = factory.create();
            } catch (Exception e) {
                BundleLog.logException(TAG, "produce service(" + ClzUtils.getSimpleClassName(serviceClass) + ") instance fail", e);
                // Outside debug builds a failing factory is only logged, leaving instance null.
                if (BundleContext.isDebug()) {
                    throw new IllegalStateException("produce service " + ClzUtils.getSimpleClassName(serviceClass) + " instance fail", e);
                }
            }
        }

        // The proxy implements IBundleService as well as the service and wraps whatever instance
        // holds, null included, so once it is built the null check below does not fire.
        if (BundleContext.isLogEnabled() || forceProxy) {
            instance = serviceClass.cast(Proxy.newProxyInstance(
                    serviceClass.getClassLoader(),
                    new Class[]{IBundleService.class, serviceClass},
                    new ServiceInvokeHandler(instance)
            ));
        }

        if (instance == null) {
            throw new IllegalStateException("the service(" + ClzUtils.getSimpleClassName(serviceClass) + ") class haven't register, plz check");
        }

        return (T) instance;
    }

    public <T extends ABundleService> void registerService(@NonNull Class<? super T> serviceClass, @NonNull T instance) {
        registerFactory(serviceClass, SingletonServiceFactory.of(instance));
    }

    public <T extends ABundleService> void registerFactory(@NonNull Class<? super T> serviceClass, @NonNull IServiceFactory<T> factory) {
        Preconditions.requireNonNullWithMessage(serviceClass, "the service class shouldn't be null");
        Preconditions.requireNonNullWithMessage(factory, "the service factory shouldn't be null");
        Preconditions.requireInterface(serviceClass, "the service(" + ClzUtils.getSimpleClassName(serviceClass) + ") class must be interface");

        List<Class> interfaces = new ArrayList<>();
        collectInterfaces(serviceClass, interfaces);

        // Later registrations overwrite earlier ones: registering X and then Y, both extending P,
        // leaves P mapped to Y's factory.
        synchronized (factories) {
            for (Class clz : interfaces) {
                this.factories.put(clz, factory);
            }
        }
    }

    public <T extends ABundleService> void releaseService(Class<? super T> serviceClass, T instance) {
        // Null arguments are ignored rather than rejected.
        if (serviceClass == null || instance == null) {
            BundleLog.logDebug("", "");
            return;
        }
        IServiceFactory serviceFactory;
        synchronized (factories) {
            serviceFactory = this.factories.get(serviceClass);
        }
        // Only factories implementing IRecycle take instances back; a singleton factory keeps
        // nothing.
        if (serviceFactory instanceof IRecycle) {
            ((IRecycle) serviceFactory).release(instance);
        }
    }

    public <T> void unregisterService(@NonNull Class<T> ifClass) {
        List<Class> interfaces = new ArrayList<>();
        collectInterfaces(ifClass, interfaces);

        // Removes the super-interfaces too, even if another registration last claimed them.
        synchronized (factories) {
            for (Class inter : interfaces) {
                this.factories.remove(inter);
            }
        }
    }

    /**
     * Class initialization builds INSTANCE once, on the first getInstance call.
     */
    private static class InnerHolder {
        private static final ServiceManager INSTANCE = new ServiceManager();
    }

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return InnerHolder.INSTANCE;
    }
}
