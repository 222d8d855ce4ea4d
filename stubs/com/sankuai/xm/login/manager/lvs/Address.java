// Stand-in for the IM long connection's LVS server address: host and port of the IM server. The
// host "local" names the in-process IM server stand-in (LvsServer) on this machine.
package com.sankuai.xm.login.manager.lvs;

public class Address {
    public static final String LOCAL_HOST = "local";

    private final String host;
    private final int port;

    public Address(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
