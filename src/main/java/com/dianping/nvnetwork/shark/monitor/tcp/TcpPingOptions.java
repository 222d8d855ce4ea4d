/*
 * Fluent settings for TcpPing, each setter returning this for chaining. The timeout defaults to
 * 1000 ms and the port to 80. The host is null until set, and TcpPing then returns an empty
 * result.
 */
package com.dianping.nvnetwork.shark.monitor.tcp;

public class TcpPingOptions {
    private int timeout = 1000;
    private int port = 80;
    private String host;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    public TcpPingOptions setHost(String host) {
        this.host = host;
        return this;
    }

    public TcpPingOptions setPort(int port) {
        this.port = port;
        return this;
    }

    public TcpPingOptions setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }
}
