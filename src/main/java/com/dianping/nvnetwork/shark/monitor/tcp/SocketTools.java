/*
 * Measures how long a TCP connection to a host and port takes, and closes the socket whether or
 * not the connection succeeds.
 */
package com.dianping.nvnetwork.shark.monitor.tcp;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketTools {

    /**
     * TCP 连接测试
     *
     * @param host          地址
     * @param port          端口
     * @param timeoutMillis 超时时间，单位毫秒
     * @return 连接时间ms
     * @throws Exception
     */
    public static long measureConnectTime(String host, int port, int timeoutMillis) throws Exception {
        // The start time is taken before name resolution, so the reported time includes the DNS
        // lookup as well as the TCP handshake.
        long t = System.nanoTime();
        Socket s = new Socket();
        long connect;
        try {
            InetAddress inet = InetAddress.getByName(host);

            SocketAddress sa = new InetSocketAddress(inet, port);
            // A refused connection, or one exceeding timeoutMillis, throws here; the exception
            // reaches the caller after the finally block has closed the socket.
            s.connect(sa, timeoutMillis);
            connect = System.nanoTime();
        } finally {
            // 关闭时的异常不向外抛出
            try {
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Converts nanoseconds to whole milliseconds by truncating division, e.g. 25,400,000 ns
        // gives 25.
        return (connect - t) / 1000000;
    }

}
