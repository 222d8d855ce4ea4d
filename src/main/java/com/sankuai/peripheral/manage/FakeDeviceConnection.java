/*
 * Serial connection that touches no hardware and records only whether any read or write method was
 * called, which FakeDevice turns into a check mode. Reads and writes report the full requested
 * count without copying data, so buffers keep their contents. Open, close, configuration and line
 * control do nothing; open and isOpen report true, and status queries return zero or false.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.manage.constant.CtrlLine;

final class FakeDeviceConnection implements SerialDeviceConnection {

    /**
     * The flags are never reset, so they cover every call since this connection was built;
     * runCheck builds a new FakeDevice for each run.
     */
    boolean written = false;
    boolean read = false;

    @Override
    public int read(byte[] bytes) {
        read = true;
        // Claims the whole buffer was filled, e.g. a 16-byte array returns 16.
        return bytes.length;
    }

    @Override
    public int write(byte[] bytes) {
        written = true;
        return bytes.length;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        read = true;
        // Offset is ignored and the requested length is returned as the count.
        return length;
    }

    @Override
    public int write(byte[] bytes, int offset, int length) {
        written = true;
        return length;
    }

    @Override
    public int bulkWrite(byte[] buffer, int offset, int length, int timeout) {
        written = true;
        return length;
    }

    @Override
    public int bulkRead(byte[] buffer, int offset, int length, int timeout) {
        read = true;
        return length;
    }

    @Override
    public void close() {

    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public boolean open() {
        return true;
    }

    @Override
    public void flush() throws CnxException {

    }

    @Override
    public void reset() {

    }

    @Override
    public void configure(DeviceConfig dcfg) {

    }

    @Override
    public void deassertLine(CtrlLine line) {

    }

    @Override
    public void assertLine(CtrlLine ctrlLine) {

    }

    @Override
    public boolean isLineAsserted(CtrlLine ctrlLine) {
        return false;
    }

    @Override
    public int getAvailableBytes() {
        return 0;
    }

    @Override
    public int getBaudRate() {
        return 0;
    }

    @Override
    public int getDataBits() {
        return 0;
    }

}
