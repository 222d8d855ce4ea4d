// Stand-in for the print library's serial (COM) port service, a device: this host has no serial ports. The port named N is the socket at the setting erp.port.N (host:port on this machine), as a serial line to a printer would be; with no such setting there is no port N, and none is listed.
package com.sankuai.erp.device;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.List;

public class ComDeviceServiceImpl implements IDeviceService {

    private static final int CONNECT_TIMEOUT = 3000;

    @Override
    public List<DeviceInfos> listDevices(DeviceTypeEnum type) {
        return Collections.emptyList();
    }

    @Override
    public Device openDevice(String deviceName, DeviceTypeEnum deviceTypeEnum) {
        String address = System.getProperty("erp.port." + deviceName);
        return address == null ? null : new Port(deviceName, address);
    }

    /**
     * A port whose line is a socket: open connects it, and bytes go out and come back on it. The
     * library sends with readBuffer and reads with writeBuffer; a socket has no line settings, so
     * the baud rate, parity and control lines are not kept.
     */
    static final class Port implements Device {
        private final String name;
        private final String address;
        private Socket socket;

        Port(String name, String address) {
            this.name = name;
            this.address = address;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public synchronized boolean isOpen() {
            return socket != null && !socket.isClosed();
        }

        @Override
        public boolean isConnected() {
            return isOpen() && socket.isConnected();
        }

        @Override
        public synchronized boolean open() {
            int colon = address.lastIndexOf(':');
            Socket opened = new Socket();
            try {
                opened.connect(new InetSocketAddress(address.substring(0, colon),
                        Integer.parseInt(address.substring(colon + 1))), CONNECT_TIMEOUT);
                socket = opened;
                return true;
            } catch (IOException | RuntimeException e) {
                closeQuietly(opened);
                return false;
            }
        }

        @Override
        public synchronized void close() {
            closeQuietly(socket);
        }

        @Override
        public int readBuffer(byte[] buffer, int offset, int length, int timeout) {
            return write(buffer, offset, length);
        }

        @Override
        public int writeBuffer(byte[] buffer, int offset, int length, int timeout) {
            Socket line = socket;
            if (line == null) {
                return -1;
            }
            int total = 0;
            try {
                line.setSoTimeout(Math.max(timeout, 1));
                InputStream in = line.getInputStream();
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

        @Override
        public int write(byte[] data, int offset, int length) {
            Socket line = socket;
            if (line == null) {
                return -1;
            }
            try {
                line.getOutputStream().write(data, offset, length);
                line.getOutputStream().flush();
                return length;
            } catch (IOException e) {
                return -1;
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            return writeBuffer(buffer, offset, length, CONNECT_TIMEOUT);
        }

        @Override
        public void setSerialConfig(int baud, int dataBit, int stopBit, int parity, int flow) {
        }

        @Override
        public void setPortParams(int baudRate, int properties, int flowControl, int unused, int dtr, int rts,
                                  int timeout) {
        }

        @Override
        public void setDtr(boolean active) {
        }

        @Override
        public void setRts(boolean active) {
        }

        @Override
        public void setWriteTimeout(int millis) {
        }

        @Override
        public void setReadTimeout(int millis) {
        }

        @Override
        public AccessOut sendData(byte[] data) {
            throw new UnsupportedOperationException("not used by the print library");
        }

        @Override
        public AccessOut exchangeData(byte[] data, int offset, int writeLength, int readTimeout, int writeTimeout,
                                      int readLength, int additionalTimeout) {
            throw new UnsupportedOperationException("not used by the print library");
        }

        @Override
        public AccessOut transferData(byte[] data, int offset, int length, int timeout, int additionalTimeout) {
            throw new UnsupportedOperationException("not used by the print library");
        }

        @Override
        public AccessOut receiveData(byte[] buffer, int offset, int length) {
            throw new UnsupportedOperationException("not used by the print library");
        }

        @Override
        public int getVid() {
            return 0;
        }

        @Override
        public int getPid() {
            return 0;
        }

        @Override
        public String getBrand() {
            return null;
        }

        @Override
        public String getModel() {
            return null;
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
