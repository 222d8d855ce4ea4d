/*
 * Holds the tunnel's settings in one mutable object: plain tuning fields with defaults, four
 * volatile run-state flags, and two nested config objects. Every setter except setEndpoint returns
 * this, so calls chain, for example new TunnelConfig().setSecure(true).setMaxRetries(5). No setter
 * checks its argument, so zero, negative or null values are stored as given and handed back
 * unchanged by the matching getter. The getters for the nested objects return the held instance
 * itself, so a change a caller makes through it is seen by every other holder of this config.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.ext.SmartRoutingConfig;

public class TunnelConfig {

    private String appKey;
    private boolean secure;
    private boolean multiplexed;
    /**
     * heartbeatInterval and retryInterval both default to 700 and timeout defaults to 10000;
     * nothing in this class scales, converts or bounds these numbers.
     */
    private long heartbeatInterval = 700;
    private long retryInterval = 700;
    private int maxRetries = 3;
    private boolean autoConnect = true;
    private long timeout = 10000;
    private boolean gzip = false;
    private boolean keepAlive = true;
    private boolean verbose = true;
    private int windowSize = 40;
    /**
     * 5242880 is 5 * 1024 * 1024.
     */
    private int bufferSize = 5242880;
    private boolean cacheEnabled = false;
    private boolean encrypted = false;
    private boolean autoRetry = true;
    private boolean proxyEnabled = false;
    private String endpoint = "";
    private boolean pingEnabled = false;
    private boolean dnsEnabled = false;
    private int queueSize = 100;

    /**
     * These four flags are volatile, so a write on one thread is seen by reads on other threads
     * without locking; each flag is still set and read on its own, so a reader can see one flag
     * changed before another.
     */
    private volatile boolean connecting = false;
    private volatile boolean reconnecting = false;
    private volatile boolean paused = false;
    private volatile boolean stopped = false;

    private SmartRoutingConfig routingConfig = new SmartRoutingConfig();
    /**
     * Java runs field initializers in textual order, so endpoint already holds its initial value
     * when the builder is called here; declaring endpoint below this line would pass null instead.
     * setEndpoint later changes only the endpoint field, and the object built here stays until
     * setConnectionConfig replaces it.
     */
    private ConnectionConfig connectionConfig = new ConnectionConfig.Builder().setEndpoint(endpoint).build();
    /**
     * Defaults to -1; setIdleTimeout stores any long without checking it.
     */
    private long idleTimeout = -1;


    public TunnelConfig setGzip(boolean gzip) {
        this.gzip = gzip;
        return this;
    }

    public TunnelConfig setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isDnsEnabled() {
        return dnsEnabled;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public boolean isPingEnabled() {
        return pingEnabled;
    }

    public boolean isMultiplexed() {
        return multiplexed;
    }

    public boolean isGzip() {
        return gzip;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public TunnelConfig setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    public TunnelConfig setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public TunnelConfig setQueueSize(int queueSize) {
        this.queueSize = queueSize;
        return this;
    }

    public TunnelConfig setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
        return this;
    }

    public TunnelConfig setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    public TunnelConfig setWindowSize(int windowSize) {
        this.windowSize = windowSize;
        return this;
    }

    /**
     * Writes the volatile paused flag and returns this, so state changes chain like the other
     * setters, e.g. config.setConnecting(false).setReconnecting(true).
     */
    public TunnelConfig setPaused(boolean paused) {
        this.paused = paused;
        return this;
    }

    public TunnelConfig setConnecting(boolean connecting) {
        this.connecting = connecting;
        return this;
    }

    public TunnelConfig setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
        return this;
    }

    public TunnelConfig setStopped(boolean stopped) {
        this.stopped = stopped;
        return this;
    }

    /**
     * A null argument is stored as is, and getRoutingConfig then returns null instead of the
     * instance created with the object.
     */
    public TunnelConfig setRoutingConfig(SmartRoutingConfig routingConfig) {
        this.routingConfig = routingConfig;
        return this;
    }

    public TunnelConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    /**
     * Unlike the other setters this returns void, so it ends a call chain; it does not touch
     * connectionConfig.
     */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public TunnelConfig setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
        return this;
    }

    public TunnelConfig setIdleTimeout(long idleTimeout) {
        this.idleTimeout = idleTimeout;
        return this;
    }

    public TunnelConfig setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public TunnelConfig setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public TunnelConfig setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
        return this;
    }

    public TunnelConfig setSecure(boolean secure) {
        this.secure = secure;
        return this;
    }

    public TunnelConfig setHeartbeatInterval(long heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
        return this;
    }

    /**
     * Replaces the object built with this config; the endpoint field is left as it was.
     */
    public TunnelConfig setConnectionConfig(ConnectionConfig config) {
        this.connectionConfig = config;
        return this;
    }

    public TunnelConfig setDnsEnabled(boolean dnsEnabled) {
        this.dnsEnabled = dnsEnabled;
        return this;
    }

    public TunnelConfig setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    public TunnelConfig setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
        return this;
    }

    public TunnelConfig setPingEnabled(boolean pingEnabled) {
        this.pingEnabled = pingEnabled;
        return this;
    }

    public TunnelConfig setMultiplexed(boolean multiplexed) {
        this.multiplexed = multiplexed;
        return this;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public long getIdleTimeout() {
        return idleTimeout;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Returns the held instance, not a copy, so the caller shares it with this config.
     */
    public ConnectionConfig getConnectionConfig() {
        return connectionConfig;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public SmartRoutingConfig getRoutingConfig() {
        return routingConfig;
    }

    /**
     * Reads the volatile stopped flag, so a setStopped(true) made on another thread is seen by the
     * next call.
     */
    public boolean isStopped() {
        return stopped;
    }

    public String getAppKey() {
        return appKey;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public long getHeartbeatInterval() {
        return heartbeatInterval;
    }
}
