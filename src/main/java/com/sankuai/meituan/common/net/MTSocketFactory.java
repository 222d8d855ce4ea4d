/*
 * SocketFactory whose sockets record each connect target in HostIPCenter, so the IP a host
 * connected to can be looked up later. Each createSocket overload maps straight to the MTSocket
 * constructor with the same arguments. Recording happens only in the two connect overrides of
 * MTSocket. Each override stores the address before handing it to the normal Socket connect.
 */
package com.sankuai.meituan.common.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class MTSocketFactory extends SocketFactory {
    @Override
    public Socket createSocket() throws IOException {
        return new MTSocket();
    }

    @Override
    public Socket createSocket(String dst, int port) throws IOException, UnknownHostException {
        return new MTSocket(dst, port);
    }

    @Override
    public Socket createSocket(String dst, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        return new MTSocket(dst, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(InetAddress dst, int port) throws IOException {
        return new MTSocket(dst, port);
    }

    @Override
    public Socket createSocket(InetAddress dst, int port, InetAddress localAddress, int localPort) throws IOException {
        return new MTSocket(dst, port, localAddress, localPort);
    }

    /**
     * A non-static inner class, so each socket holds a reference to the factory that created it.
     */
    private class MTSocket extends Socket {
        /**
         * The no-argument socket starts unconnected; a later connect call goes through the
         * overrides below and is recorded.
         */
        public MTSocket() {
		}

		public MTSocket(String dst, int port) throws IOException {
            super(dst, port);
        }

        public MTSocket(InetAddress dst, int port) throws IOException {
            super(dst, port);
        }

        public MTSocket(String dst, int port, InetAddress localAddress, int localPort) throws IOException {
            super(dst, port, localAddress, localPort);
        }

        public MTSocket(InetAddress dst, int port, InetAddress localAddress, int localPort) throws IOException {
            super(dst, port, localAddress, localPort);
        }

        @Override
        public void connect(SocketAddress sockaddr) throws IOException {
            // Recorded before connecting, so the host's IP is stored even if the connect then
            // fails.
            HostIPCenter.getInstance().recordAddress(sockaddr);
            super.connect(sockaddr);
        }

        @Override
        public void connect(SocketAddress sockaddr, int timeout) throws IOException {
            // Records the address the same way as the one-argument connect, before the connect
            // with a timeout.
            HostIPCenter.getInstance().recordAddress(sockaddr);
            super.connect(sockaddr, timeout);
        }
    }
}
