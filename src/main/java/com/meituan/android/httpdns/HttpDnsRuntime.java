/*
 * Supplies the IConfigInit and IDnsListener that HttpDns uses. A getter returns the instance given
 * to its setter if there is one. Otherwise it asks ServiceLoader for implementations under a key
 * and, if none are found, builds a default. Results found this way are not stored in the fields,
 * so each such call looks them up again.
 */
package com.meituan.android.httpdns;

import android.content.Context;

import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

/**
 * 获取运行时依赖：ConfigInit和DnsListener
 */
public class HttpDnsRuntime {

    public static IConfigInit getConfigInit(Context context) {
        if (configInit != null) {
            return configInit;
        }
        // ServiceLoader is given the context before loadServices runs if it has not been
        // initialized yet.
        if (!ServiceLoader.isInitialized()) {
            ServiceLoader.setContext(context);
        }

        // When several implementations are registered, only the first in the returned list is
        // used.
        List<IConfigInit> configInits = ServiceLoader.loadServices(IConfigInit.class, "ConfigInit");
        if (configInits != null && configInits.size() > 0) {
            return configInits.get(0);
        } else {
            return new DefaultConfigInitImpl();
        }
    }

    public static IDnsListener getDnsListener(Context context) {
        if (dnsListener != null) {
            return dnsListener;
        }
        if (!ServiceLoader.isInitialized()) {
            ServiceLoader.setContext(context);
        }

        List<IDnsListener> listeners = ServiceLoader.loadServices(IDnsListener.class, "DnsListener");
        if (listeners != null && listeners.size() > 0) {
            return listeners.get(0);
        } else {
            return new DefaultHttpDnsListener();
        }
    }

    /**
     * Because the field must be null, the second test passes only for a non-null argument; the
     * first non-null value wins and later calls change nothing.
     */
    public static synchronized void setConfigInit(IConfigInit configInit) {
        if (HttpDnsRuntime.configInit == null && HttpDnsRuntime.configInit != configInit) {
            HttpDnsRuntime.configInit = configInit;
        }
    }

    public static synchronized void setDnsListener(IDnsListener dnsListener) {
        if (HttpDnsRuntime.dnsListener == null && HttpDnsRuntime.dnsListener != dnsListener) {
            HttpDnsRuntime.dnsListener = dnsListener;
        }
    }

    /**
     * volatile lets the unsynchronized getters see what the synchronized setters wrote.
     */
    private static volatile IConfigInit configInit;
    private static volatile IDnsListener dnsListener;
}
