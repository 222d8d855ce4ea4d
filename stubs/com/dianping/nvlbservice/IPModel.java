// Stand-in for the load-balancing SDK's access point (address and port).
package com.dianping.nvlbservice;

public class IPModel {
    public final String ip;
    public final int port;

    public IPModel(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }
}
