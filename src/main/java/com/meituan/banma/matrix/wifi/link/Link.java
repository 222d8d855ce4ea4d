/*
 * Turns annotated interfaces into dynamic proxies whose calls are parsed once into cached
 * ServiceMethod objects, and also offers a direct report path for string payloads. init should run
 * first: it stores the context, pushes MatrixConfig intervals into LinkReporter, starts the
 * reporter when enabled, and starts a thread that deletes stored records older than
 * expiredDataHours and reports how many were removed. Both the proxy path and report record counts
 * in LinkMonitor, then hand a DataEntity and LinkInfo to the shared Handler for saving.
 */
package com.meituan.banma.matrix.wifi.link;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.matrix.wifi.config.MatrixConfig;
import com.meituan.banma.matrix.wifi.link.handler.DefaultHandler;
import com.meituan.banma.matrix.wifi.link.handler.Handler;
import com.meituan.banma.matrix.wifi.link.monitor.LinkMonitor;
import com.meituan.banma.matrix.wifi.link.report.LinkReporter;
import com.meituan.banma.matrix.wifi.link.storage.IotDatabase;
import com.meituan.banma.matrix.wifi.link.storage.entity.DataEntity;
import com.meituan.banma.matrix.wifi.link.storage.entity.LinkInfo;
import com.meituan.banma.matrix.wifi.time.AppClock;
import com.meituan.banma.matrix.wifi.utils.IotJson;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Link {

    /**
     * Set by init and null until then.
     */
    private static Context context;

    /**
     * Every save from both paths goes through this one instance.
     */
    private static Handler handler = new DefaultHandler();

    /**
     * A plain HashMap, guarded only by create being synchronized.
     */
    private static final Map<Class, Object> serviceCache = new HashMap();
    private static final Map<Method, ServiceMethod<?>> serviceMethodCache = new ConcurrentHashMap();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T create(Class<T> service) {
        // Because create is synchronized, each interface gets exactly one proxy and later calls
        // return it.
        final Object cache = serviceCache.get(service);
        if (cache != null) {
            return (T) serviceCache.get(service);
        }
        T t = (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    private final Object[] emptyArgs = new Object[0];

                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // If the method is a method from Object then defer to normal invocation.
                        if (method.getDeclaringClass() == Object.class) {
                            // Object methods such as equals, hashCode and toString run on this
                            // handler object, not through a ServiceMethod.
                            return method.invoke(this, args);
                        }
                        ServiceMethod<?> serviceMethod = loadServiceMethod(method);
                        // Java passes null args for a no-argument method; the empty array makes
                        // LinkServiceMethod.invoke return null at once.
                        return serviceMethod.invoke(args != null ? args : emptyArgs);
                    }
                });
        serviceCache.put(service, t);
        return t;
    }

    public static void init(Context context) {
        Link.context = context;

        setReporterInterval(MatrixConfig.reporterInterval);
        setReportPeriod(MatrixConfig.reportPeriodSeconds);
        if (MatrixConfig.reportEnabled == 1) {
            LinkReporter.getInstance().start();
        }

        // 清理过期数据并监控丢失数量
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With the default of 24 hours this is 24 * 3,600,000 = 86,400,000 ms.
                long expiredMillis = MatrixConfig.expiredDataHours * 60 * 60 * 1000L;
                long maxCollectTime = AppClock.getCurrentTimeMillis() - expiredMillis;

                // Runs on its own thread so the database delete stays off the calling thread.
                int delete = IotDatabase.getInstance().iotDao().deleteBefore(maxCollectTime);
                if (MatrixConfig.expiredLossMonitorEnabled == 1){
                    LinkMonitor.getInstance().reportLink("iotLinkExpiredLoss", null, delete);
                }
            }
        }).start();
    }

    /**
     * A lock-free lookup serves the common case; the second lookup under the lock makes sure parse
     * runs only once per method even when threads race. A parse that throws caches nothing, so the
     * next call parses and throws again.
     */
    static ServiceMethod<?> loadServiceMethod(Method method) {
        ServiceMethod<?> result = serviceMethodCache.get(method);
        //缓存中
        if (result != null) {
            return result;
        }

        synchronized (serviceMethodCache) {
            result = serviceMethodCache.get(method);
            if (result == null) {
                result = ServiceMethod.parse(method);
                serviceMethodCache.put(method, result);
            }
        }
        return result;
    }

    public static void report(boolean isRealTime, int duration, String action, String data) {
        // A missing action throws, while missing data below only logs and returns, with nothing
        // monitored or saved.
        if (TextUtils.isEmpty(action)) {
            throw new IllegalArgumentException("LinkType not present or null");
        }

        if (TextUtils.isEmpty(data)) {
            LogUtils.logDebug("IotLink", "report data is empty!");
            return;
        }
        //周期单位是分钟，1至5
        if (!isRealTime && duration > 0 && duration < 6) {
            // Duration is in minutes and only 1 to 5 is accepted: 3 becomes 180 seconds. Real-time
            // reports and other values leave the interval unchanged.
            Link.setLinkReportInterval(action, duration * 60);
        }

        // Counts as one record unless the text parses to a JSON array; "[{},{}]" counts as 2, and
        // unparsable text counts as 1.
        int dataSize = 1;
        JsonElement jsonElement = IotJson.parse(data);

        if (jsonElement != null && jsonElement.isJsonArray()) {
            dataSize = jsonElement.getAsJsonArray().size();
        }

        LinkMonitor.getInstance().collect(action, dataSize, isRealTime);

        //保存并上报
        LinkInfo i = new LinkInfo();
        i.setRealTime(isRealTime);
        // This path always marks data compressed and builds a new LinkInfo on each call, unlike
        // the proxy path, which reuses one per method.
        i.setCompressed(true);
        i.setLinkType(action);
        i.setRelativeUrl(MatrixConfig.reportRelativeUrl);

        DataEntity e = new DataEntity();
        e.setData(data);
        e.setTime(AppClock.getCurrentTimeMillis());
        e.setType(i.getLinkType());
        Link.getHandler().save(e, i);
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void setLinkReportInterval(String action, int interval) {
        LinkReporter.getInstance().enqueueReport(action, interval);
    }

    public static void setReportPeriod(int period) {
        //周期上报(默认1分钟)
        LinkReporter.getInstance().setReportInterval(period * 1000);
    }

    public static void setReporterInterval(int interval) {
        // The value is stored as LinkReporter.maxCachedLinks.
        LinkReporter.maxCachedLinks = interval;
    }

}
