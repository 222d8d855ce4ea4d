/*
 * Sends one SNTP request over UDP and derives the clock offset and round-trip delay from the
 * timestamps in the reply. requestTime writes the local transmit time into a 48-byte packet,
 * receives the response into the same buffer, and checks the echoed originate timestamp before
 * storing results. The getters return those stored values, which keep their defaults until a
 * request succeeds.
 */
package com.meituan.banma.matrix.wifi.time;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class SntpClient {
    private static final String TAG = "SntpClient";
    private static final int REFERENCE_TIMESTAMP_OFFSET = 16;
    private static final int ORIGINATE_TIMESTAMP_OFFSET = 24;
    private static final int RECEIVE_TIMESTAMP_OFFSET = 32;
    private static final int TRANSMIT_TIMESTAMP_OFFSET = 40;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_PORT = 123;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final long NTP_EPOCH_OFFSET = 2208988800L;
    private long correctedTime;
    private long elapsedRealtimeAtResponse;
    private long roundTripDelay;
    private long clockOffset;
    private String serverAddress;

    public SntpClient() {
    }

    private long readUInt32(byte[] data, int originateTimestampOffset) {
        int b0 = data[originateTimestampOffset];
        int b1 = data[originateTimestampOffset + 1];
        int b2 = data[originateTimestampOffset + 2];
        int b3 = data[originateTimestampOffset + 3];
        // Java bytes are signed, so each negative byte is mapped back to 0..255; -1 becomes 127 +
        // 128 = 255, giving an unsigned big-endian 32-bit value.
        b0 = (b0 & 128) == 128 ? (b0 & 127) + 128 : b0;
        b1 = (b1 & 128) == 128 ? (b1 & 127) + 128 : b1;
        b2 = (b2 & 128) == 128 ? (b2 & 127) + 128 : b2;
        b3 = (b3 & 128) == 128 ? (b3 & 127) + 128 : b3;
        long value = ((long)b0 << 24) + ((long)b1 << 16) + ((long)b2 << 8) + (long)b3;
        return value;
    }

    private long readTimestampMillis(byte[] buffer, int offset) {
        long seconds = this.readUInt32(buffer, offset);
        long fraction = this.readUInt32(buffer, offset + 4);
        // Seconds count from the NTP epoch and are shifted to Unix time; the fraction is a 32-bit
        // share of a second, so 2^31 gives 500 ms.
        return (seconds - 2208988800L) * 1000L + fraction * 1000L / 4294967296L;
    }

    private void writeTimestamp(byte[] buffer, int offset, long sentTime) {
        long seconds = sentTime / 1000L;
        long milliseconds = sentTime - seconds * 1000L;
        seconds += 2208988800L;
        int index = offset;
        buffer[index++] = (byte)((int)(seconds >> 24));
        buffer[index++] = (byte)((int)(seconds >> 16));
        buffer[index++] = (byte)((int)(seconds >> 8));
        buffer[index++] = (byte)((int)(seconds >> 0));
        // The millisecond remainder is scaled to a 32-bit fraction, so 500 ms becomes 2^31; only
        // its top three bytes are written.
        long fraction = milliseconds * 4294967296L / 1000L;
        buffer[index++] = (byte)((int)(fraction >> 24));
        buffer[index++] = (byte)((int)(fraction >> 16));
        buffer[index++] = (byte)((int)(fraction >> 8));
        // Last byte is random noise
        double random = Math.random();
        buffer[index] = (byte)((int)(random * 255.0D));
    }

    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            // HOST or HOST:PORT, the port 123 unless given
            int colon = host.lastIndexOf(':');
            InetAddress address = InetAddress.getByName(colon < 0 ? host : host.substring(0, colon));
            this.serverAddress = address.getHostAddress();
            byte[] buffer = new byte[48];
            // The port after the last colon goes through Integer.parseInt; a malformed port
            // throws, and the method returns false.
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, colon < 0 ? NTP_PORT : Integer.parseInt(host.substring(colon + 1)));
            // 27 is (NTP_VERSION << 3) | NTP_MODE_CLIENT, which leaves the leap indicator at zero.
            buffer[0] = 27;
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            this.writeTimestamp(buffer, 40, requestTime);
            // Copied before sending because the response lands in the same buffer and overwrites
            // these bytes.
            byte[] requestTimestamp = Arrays.copyOfRange(buffer, 40, 48);
            socket.send(request);
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // Derived from the monotonic elapsedRealtime, so a wall-clock change while waiting
            // does not skew it.
            long responseTime = requestTime + (responseTicks - requestTicks);
            long originateTime = this.readTimestampMillis(buffer, 24);
            long receiveTime = this.readTimestampMillis(buffer, 32);
            long transmitTime = this.readTimestampMillis(buffer, 40);
            // The locally measured wait minus the server's hold time: with request 1000, server
            // receive 1600, server transmit 1610 and response 1020, the delay is 20 - 10 = 10 ms.
            long roundTripDelay = responseTicks - requestTicks - (transmitTime - receiveTime);
            // Averages the two one-way differences; in the same example ((1600 - 1000) + (1610 -
            // 1020)) / 2 = 595 ms.
            long clockOffset = (receiveTime - originateTime + (transmitTime - responseTime)) / 2L;
            byte[] originateTimestamp = Arrays.copyOfRange(buffer, 24, 32);
            // The server must echo our transmit timestamp as its originate timestamp
            if (!Arrays.equals(requestTimestamp, originateTimestamp)) {
                return false;
            } else {
                // Fields change only here, so a failed request leaves the previous results in
                // place.
                this.correctedTime = responseTime + clockOffset;
                this.elapsedRealtimeAtResponse = responseTicks;
                this.roundTripDelay = roundTripDelay;
                this.clockOffset = clockOffset;
            }
        } catch (Exception e) {
            // Any failure, including a receive timeout, an unknown host or a bad port, yields
            // false.
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ex) {
                    ;
                }
            }

        }

        return true;
    }

    public long getClockOffset() {
        return this.clockOffset;
    }

    public long getCorrectedTime() {
        return this.correctedTime;
    }

    public long getElapsedRealtime() {
        return this.elapsedRealtimeAtResponse;
    }

    public long getRoundTripDelay() {
        return this.roundTripDelay;
    }

    public String getServerAddress() {
        return this.serverAddress;
    }
}
