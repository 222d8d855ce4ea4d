/*
 * Self-request builder that copies the key, config and monitor from a plain builder and forces the
 * self-request flag. It adds optional connect, read and write timeouts and a custom OkHttp Dns.
 */
package com.meituan.phoenix.core;

import okhttp3.Dns;

public class SelfRequestPhoenixBuilder extends PhoenixBuilder {

    /**
     * The -1 stays in place when the matching setter is never called.
     */
    private long connectTimeout = -1;
    private long readTimeout = -1;
    private long writeTimeout = -1;
    private Dns dns;

    public SelfRequestPhoenixBuilder(PhoenixBuilder builder) {
        super(builder.key);
        // setMonitor ignores null, so a source builder without a monitor leaves this one without a
        // monitor as well.
        setMonitor(builder.getMonitor());
        setConfig(builder.config);
        // Set explicitly because the super constructor leaves the flag false.
        this.selfRequest = true;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public Dns getDns() {
        return dns;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public SelfRequestPhoenixBuilder setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public SelfRequestPhoenixBuilder setDns(Dns dns) {
        this.dns = dns;
        return this;
    }

    public SelfRequestPhoenixBuilder setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public SelfRequestPhoenixBuilder setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }
}
