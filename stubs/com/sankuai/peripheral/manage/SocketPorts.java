// Stand-in for the peripheral SDK's port transport, a device: this host has no serial or parallel ports. The port named N is the socket at the setting erp.port.N (host:port on this machine), as the port's line to a printer would be; with no such setting there is no port N. An LPT name is a parallel port, any other a serial one.
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.manage.constant.CnxError;
import com.sankuai.peripheral.manage.constant.CtrlLine;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class SocketPorts {

    private static final Pattern LPT = Pattern.compile("^.*LPT\\d{1,3}.*$");
    private static final int CONNECT_TIMEOUT = 3000;

    private SocketPorts() {
    }

    /** The connection to the port named deviceName, or null where no setting names its socket. */
    static DeviceConnection connection(ExclusiveManager exclusiveManager, KnownDeviceManager knownDeviceManager,
                                       String deviceName, Exclusive exclusive) {
        Line line = line(deviceName);
        if (line == null) {
            return null;
        }
        return LPT.matcher(deviceName.trim().toUpperCase()).matches()
                ? new Parallel(exclusiveManager, knownDeviceManager, deviceName, exclusive, line)
                : new Serial(exclusiveManager, knownDeviceManager, deviceName, exclusive, line);
    }

    /** The line of the port named deviceName, or null where no setting names its socket. */
    public static Line line(String deviceName) {
        String address = System.getProperty("erp.port." + deviceName);
        return address == null ? null : new Line(address);
    }

    /** Opens line, a failure to connect read as the port's failure to open. */
    static void openPort(Line line) throws CnxException {
        try {
            line.open();
        } catch (IOException e) {
            throw new CnxException(CnxError.FAIL_TO_OPEN, e.getMessage());
        }
    }

    /** A parallel port: an open line is an idle printer (status 0x80, not busy, paper in). */
    static final class Parallel extends AbsParallelDeviceConnection {
        private final Line line;

        Parallel(ExclusiveManager exclusiveManager, KnownDeviceManager knownDeviceManager, String deviceName,
                 Exclusive exclusive, Line line) {
            super(exclusiveManager, knownDeviceManager, deviceName, exclusive);
            this.line = line;
        }

        @Override
        public int getStatus() {
            return line.isOpen() ? (byte) 0x80 : super.getStatus();
        }

        @Override
        public void onRelease() {
            line.close();
        }

        @Override
        protected boolean isDeviceOpen() {
            return line.isOpen();
        }

        @Override
        protected void onClose() {
            line.close();
        }

        @Override
        protected void onOpen() throws CnxException {
            openPort(line);
        }

        @Override
        protected int readData(byte[] buffer, int offset, int len, int timeout) {
            return line.read(buffer, offset, len, timeout);
        }

        @Override
        protected void applyConfig(DeviceConfig config) {
        }

        @Override
        protected int writeData(byte[] data, int offset, int len, int timeout) {
            return line.write(data, offset, len);
        }
    }

    /**
     * A serial port: a socket has no line settings, so the configured baud rate and data bits are
     * only kept, and the control lines are those set; CTS and DSR answer while the line is open.
     */
    static final class Serial extends AbsSerialDeviceConnection {
        private final Line line;
        private final Set<CtrlLine> asserted = EnumSet.noneOf(CtrlLine.class);

        Serial(ExclusiveManager exclusiveManager, KnownDeviceManager knownDeviceManager, String deviceName,
               Exclusive exclusive, Line line) {
            super(exclusiveManager, knownDeviceManager, deviceName, exclusive);
            this.line = line;
        }

        @Override
        protected synchronized void onSetLine(CtrlLine ctrlLine) {
            asserted.add(ctrlLine);
        }

        @Override
        protected synchronized boolean onGetLine(CtrlLine ctrlLine) {
            return asserted.contains(ctrlLine)
                    || ((ctrlLine == CtrlLine.CTS || ctrlLine == CtrlLine.DSR) && line.isOpen());
        }

        @Override
        protected synchronized void onClearLine(CtrlLine ctrlLine) {
            asserted.remove(ctrlLine);
        }

        @Override
        public int getAvailableBytes() {
            return line.available();
        }

        @Override
        public int getBaudRate() {
            return config == null || config.baudRate == null ? 0 : config.baudRate.getValue();
        }

        @Override
        public int getDataBits() {
            return config == null || config.dataBits == null ? 0 : config.dataBits.getValue();
        }

        @Override
        public void onRelease() {
            line.close();
        }

        @Override
        protected boolean isDeviceOpen() {
            return line.isOpen();
        }

        @Override
        protected void onClose() {
            line.close();
        }

        @Override
        protected void onOpen() throws CnxException {
            openPort(line);
        }

        @Override
        protected int readData(byte[] buffer, int offset, int len, int timeout) {
            return line.read(buffer, offset, len, timeout);
        }

        @Override
        protected void applyConfig(DeviceConfig config) {
        }

        @Override
        protected int writeData(byte[] data, int offset, int len, int timeout) {
            return line.write(data, offset, len);
        }
    }

    /** The socket a port's line runs on (the print library's COM port service uses it too). */
    public static final class Line {
        private final String address;
        private volatile Socket socket;

        Line(String address) {
            this.address = address;
        }

        public synchronized void open() throws IOException {
            int colon = address.lastIndexOf(':');
            Socket opened = new Socket();
            try {
                opened.connect(new InetSocketAddress(address.substring(0, colon),
                        Integer.parseInt(address.substring(colon + 1))), CONNECT_TIMEOUT);
                socket = opened;
            } catch (IOException | RuntimeException e) {
                closeQuietly(opened);
                throw new IOException(e.getMessage(), e);
            }
        }

        public boolean isOpen() {
            Socket s = socket;
            return s != null && s.isConnected() && !s.isClosed();
        }

        public synchronized void close() {
            closeQuietly(socket);
            socket = null;
        }

        public int available() {
            Socket s = socket;
            try {
                return s == null ? 0 : s.getInputStream().available();
            } catch (IOException e) {
                return 0;
            }
        }

        public int write(byte[] data, int offset, int length) {
            Socket s = socket;
            if (s == null) {
                return -1;
            }
            try {
                s.getOutputStream().write(data, offset, length);
                s.getOutputStream().flush();
                return length;
            } catch (IOException e) {
                return -1;
            }
        }

        /** Reads until length bytes came or the timeout passed; what came by then is the result. */
        public int read(byte[] buffer, int offset, int length, int timeout) {
            Socket s = socket;
            if (s == null) {
                return -1;
            }
            int total = 0;
            try {
                s.setSoTimeout(Math.max(timeout, 1));
                InputStream in = s.getInputStream();
                while (total < length) {
                    int n = in.read(buffer, offset + total, length - total);
                    if (n < 0) {
                        break;
                    }
                    total += n;
                }
                return total;
            } catch (SocketTimeoutException e) {
                return total;
            } catch (IOException e) {
                return -1;
            }
        }

        private static void closeQuietly(Socket s) {
            if (s == null) {
                return;
            }
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
