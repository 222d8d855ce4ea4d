// Stand-in for the QUIC library's network probe status: the TCP and UDP addresses its probes go to, one per process.
package com.meituan.mquic.base.probe;

import android.content.Context;

import java.net.InetSocketAddress;

public class ProbeStatusProvider {
    private static volatile ProbeStatusProvider instance;

    private volatile InetSocketAddress tcpAddress;
    private volatile InetSocketAddress udpAddress;

    public static ProbeStatusProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (ProbeStatusProvider.class) {
                if (instance == null) {
                    instance = new ProbeStatusProvider();
                }
            }
        }
        return instance;
    }

    public void updateTcpAddress(String ip, int port) {
        tcpAddress = InetSocketAddress.createUnresolved(ip, port);
    }

    public void updateUdpAddress(String ip, int port) {
        udpAddress = InetSocketAddress.createUnresolved(ip, port);
    }
}
