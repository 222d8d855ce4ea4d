// Stand-in for the print library's serial (COM) port service, a device: this host has no serial ports. The port named N is the socket at the setting erp.port.N (host:port on this machine), as a serial line to a printer would be; with no such setting there is no port N, and none is listed.
package com.sankuai.erp.device;

import com.sankuai.peripheral.manage.SocketPorts;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ComDeviceServiceImpl implements IDeviceService {

    private static final int READ_TIMEOUT = 3000;

    @Override
    public List<DeviceInfos> listDevices(DeviceTypeEnum type) {
        return Collections.emptyList();
    }

    @Override
    public Device openDevice(String deviceName, DeviceTypeEnum deviceTypeEnum) {
        SocketPorts.Line line = SocketPorts.line(deviceName);
        return line == null ? null : new Port(deviceName, line);
    }

    /**
     * A port whose line is a socket: open connects it, and bytes go out and come back on it. The
     * library sends with readBuffer and reads with writeBuffer; a socket has no line settings, so
     * the baud rate, parity and control lines are not kept.
     */
    static final class Port implements Device {
        private final String name;
        private final SocketPorts.Line line;

        Port(String name, SocketPorts.Line line) {
            this.name = name;
            this.line = line;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isOpen() {
            return line.isOpen();
        }

        @Override
        public boolean isConnected() {
            return line.isOpen();
        }

        @Override
        public boolean open() {
            try {
                line.open();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void close() {
            line.close();
        }

        @Override
        public int readBuffer(byte[] buffer, int offset, int length, int timeout) {
            return write(buffer, offset, length);
        }

        @Override
        public int writeBuffer(byte[] buffer, int offset, int length, int timeout) {
            return line.read(buffer, offset, length, timeout);
        }

        @Override
        public int write(byte[] data, int offset, int length) {
            return line.write(data, offset, length);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            return writeBuffer(buffer, offset, length, READ_TIMEOUT);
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
    }
}
