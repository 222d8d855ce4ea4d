/*
 * Measures TCP reachability of a host by timing a socket connect to one of its resolved addresses.
 * ping resolves the host, picks the address by index and passes it to measureConnect. Any
 * resolution or connection failure becomes an unreachable result with the error "IOException". An
 * empty host returns the default result untouched.
 */
package com.dianping.nvnetwork.shark.monitor.tcp;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TcpPing {

    private long measureConnect(@NonNull SocketAddress endpoint, @IntRange(from=0) int timeout) throws IOException {
        Socket socket = new Socket();
        long start;
        long finish;

        try {
            start = System.currentTimeMillis();
            socket.connect(endpoint, timeout);
            finish = System.currentTimeMillis();
        } catch (Exception e) {
            // Every failure, including a timeout, is reported as a plain IOException. The socket
            // is closed in finally either way.
            throw new IOException();
        } finally {
            socket.close();
        }

        return finish - start;
    }

    public TcpPingResult ping(@NonNull TcpPingOptions pingOptions, int address) {
        TcpPingResult result = new TcpPingResult();

        // The result stays at its defaults: unreachable, null error, cost 0.
        if (TextUtils.isEmpty(pingOptions.getHost())) {
            return result;
        }

        try {
            InetAddress[] inetAddresses = InetAddress.getAllByName(pingOptions.getHost());

            if (inetAddresses == null || inetAddresses.length <= 0) {
                result.setReachable(false);
                result.setError("IOException");
                return result;
            }
            // An index outside the resolved list falls back to the first address instead of
            // failing.
            if (address < 0 || address >= inetAddresses.length) {
                address = 0;
            }
            int remoteServerPort = pingOptions.getPort();
            // This is passed to Socket.connect, where 0 means wait with no limit.
            int timeout = pingOptions.getTimeout();
            InetSocketAddress inetSocketAddress = new InetSocketAddress(inetAddresses[address], remoteServerPort);
            long costMillis = measureConnect(inetSocketAddress, timeout);
            result.setCostTime(costMillis);
            result.setReachable(true);
        } catch (Exception e) {
            result.setReachable(false);
            result.setError("IOException");
        }

        return result;
    }
}
