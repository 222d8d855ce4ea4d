// The IM SDK's service manager: services registered by their interface and handed out on request (the base listener service is there from the start), and worker threads.
package com.sankuai.xm.base.service;

import com.sankuai.xm.base.service.impl.ListenerServiceImpl;
import com.sankuai.xm.extend.IDataReporter;
import com.sankuai.xm.extendwrapper.DataReporterWrapper;
import com.sankuai.xm.integration.ProxyManager;
import com.sankuai.xm.integration.secondpage.ISecondPage;

import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {

    private static final ConcurrentHashMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static final ServiceManager INSTANCE = new ServiceManager();

    static {
        SERVICES.put(ListenerService.class, new ListenerServiceImpl());
        SERVICES.put(EventService.class, new EventService());
    }

    private static final ConcurrentHashMap<Class<?>, AbstractServiceRegistry.ServiceFetcher<?>> FETCHERS = new ConcurrentHashMap<>();

    /**
     * The service registered for serviceClass, or null when there is none (or a module's service
     * is not available yet); the second pages (ISecondPage) are the host's, through ProxyManager.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        if (service == null) {
            AbstractServiceRegistry.ServiceFetcher<?> fetcher = FETCHERS.get(serviceClass);
            service = fetcher == null ? null : fetcher.getService();
        }
        if (service == null && serviceClass == ISecondPage.class) {
            // the host's second pages are the integration point its manifest names
            service = ProxyManager.getProxy(ProxyManager.SECOND_PAGE_KEY);
        }
        return (T) service;
    }

    /** Adds a module's services; a service already registered keeps its first registration. */
    public static void registerServices(AbstractServiceRegistry registry) {
        for (java.util.Map.Entry<Class<?>, AbstractServiceRegistry.ServiceFetcher<?>> entry : registry.getFetchers().entrySet()) {
            FETCHERS.putIfAbsent(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Where statistics and network records go: the app's data reporter (through its extend
     * provider), or the log when the app gives none.
     */
    public static IDataReporter getMonitorService() {
        return DataReporterWrapper.getInstance();
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    /** A new, not yet started thread running runnable. */
    public Thread newThread(String name, Runnable runnable) {
        return new Thread(runnable, name);
    }

    /** Sets the Linux priority of the calling thread. */
    public void setThreadPriority(int priority) {
        android.os.Process.setThreadPriority(priority);
    }
}
