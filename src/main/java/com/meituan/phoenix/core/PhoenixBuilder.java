/*
 * Holds per-key settings (key, optional config string, optional monitor, self-request flag) and
 * starts failover setup. Both bind and createInterceptor first ask DataProvider to load data for
 * the key and current config, then hand this builder on. Set the config before either call,
 * because the fetch reads it at that moment.
 */
package com.meituan.phoenix.core;

import com.meituan.phoenix.base_interface.IInterceptorFactory;
import com.meituan.phoenix.base_interface.IPhoenixBinder;
import com.meituan.phoenix.data.DataProvider;
import com.meituan.phoenix.monitor.IPhoenixMonitor;

public class PhoenixBuilder {
    protected final String key;
    protected String config;
    private IPhoenixMonitor monitor;
    protected boolean selfRequest = false;

    public PhoenixBuilder(String key) {
        this.key = key;
    }

    public void bind(IPhoenixBinder binder) {
        if (binder != null) {
            DataProvider.getInstance().fetch(key, config);
            binder.bind(this);
        }
    }

    /**
     * Returns null without fetching anything when no factory is given.
     */
    public Object createInterceptor(IInterceptorFactory factory){
        if (factory != null) {
            DataProvider.getInstance().fetch(key, config);
            return factory.create(this);
        }
        return null;
    }

    /**
     * Marks this builder as self-request and returns a separate copy carrying the key, config and
     * monitor. Later changes to this builder are not seen by the copy.
     */
    public SelfRequestPhoenixBuilder toSelfRequest(){
        this.selfRequest = true;
        return new SelfRequestPhoenixBuilder(this);
    }

    /**
     * A null monitor is ignored, so any monitor set earlier is kept.
     */
    public PhoenixBuilder setMonitor(IPhoenixMonitor monitor) {
        if (monitor != null) {
            this.monitor = monitor;
        }
        return this;
    }

    public PhoenixBuilder setConfig(String config){
        this.config = config;
        return this;
    }

    // Getter
    public String getConfig() {
        return config;
    }

    public IPhoenixMonitor getMonitor() {
        return monitor;
    }

    public String getKey() {
        return key;
    }

    public boolean isSelfRequest() {
        return selfRequest;
    }
}
