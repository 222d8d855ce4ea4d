/*
 * Creates unconnected sockets whose SO_LINGER comes from HornUtil.getSolinger, where -1 leaves
 * lingering off.
 */
package com.sankuai.erp.core.utils;

import java.net.Socket;

public class SocketFactory {

    /**
     * 创建 Socket
     */
    public static Socket createSocket() {
        Socket socket = new Socket();
        try {
            int soLinger = HornUtil.getSolinger();
            // Any other value turns lingering on with that many seconds. If the setter throws, the
            // exception is swallowed and the socket keeps its defaults.
            socket.setSoLinger(soLinger != -1, soLinger);
        } catch (Exception ignored) {
        }


        return socket;
    }

    private SocketFactory() {
    }
}
