// Stand-in for the network time servers (SNTP over UDP, the setting matrix.ntp.servers), on this
// machine's loopback: it answers each client request with this machine's clock, as an NTP server of
// stratum 1 does (the request's transmit time echoed as the originate time, then the receive and
// transmit times), and prints each answer.
package com.sankuai.scsx.common;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public final class SntpServer implements Closeable {

    /** Seconds from 1900 (NTP's epoch) to 1970. */
    private static final long EPOCH_OFFSET = 2208988800L;

    private final DatagramSocket socket;

    public SntpServer() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread thread = new Thread(this::serve, "sntp-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** HOST:PORT, the time server's address (an entry of the setting matrix.ntp.servers). */
    public String address() {
        return socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    private void serve() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis();
                if (request.getLength() < 48 || (buffer[0] & 7) != 3) {
                    continue;
                }
                byte[] answer = new byte[48];
                answer[0] = (byte) ((buffer[0] & 0x38) | 4); // no leap warning, the client's version, mode 4 (server)
                answer[1] = 1; // stratum 1: its own clock
                System.arraycopy(buffer, 40, answer, 24, 8);
                writeTime(answer, 16, received);
                writeTime(answer, 32, received);
                long sent = System.currentTimeMillis();
                writeTime(answer, 40, sent);
                socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                System.out.println("-- time server: answered " + request.getSocketAddress() + " with " + new java.util.Date(sent));
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                System.out.println("-- time server: " + e);
            }
        }
    }

    private static void writeTime(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + EPOCH_OFFSET;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
