/*
 * Abstracts a serial or USB port: opening and closing it, serial settings, timed raw reads and
 * writes, and exchanges that return the reply as an AccessOut, plus its USB identity.
 */
package com.sankuai.erp.device;

public interface Device {

    String getName();

    boolean isOpen();

    boolean open();

    void setSerialConfig(int baud, int dataBit, int stopBit, int parity,
                         int flow);

    void close();

    void setWriteTimeout(int millis);

    void setReadTimeout(int millis);

    int write(byte[] data, int offset, int length);

    /**
     * CommonWxChecker uses this to send its probe, and it checks the returned bytes as the
     * device's reply.
     */
    AccessOut sendData(byte[] data);

    int readBuffer(byte[] buffer, int offset, int length, int timeout);

    int read(byte[] buffer, int offset, int length);

    int writeBuffer(byte[] buffer, int offset, int length, int timeout);

    void setDtr(boolean active);

    void setRts(boolean active);

    void setPortParams(int baudRate, int properties, int flowControl,
                       int unused, int dtr, int rts, int timeout);

    AccessOut exchangeData(byte[] data, int offset, int writeLength, int readTimeout,
                           int writeTimeout, int readLength, int additionalTimeout);


    AccessOut transferData(byte[] data, int offset, int length, int timeout, int additionalTimeout);

    AccessOut receiveData(byte[] buffer, int offset, int length);


    /**
     * The vendor id, product id, brand and model are what KeXianDeviceFilter compares against its
     * constants.
     */
    int getVid();

    int getPid();

    String getBrand();

    String getModel();

    boolean isConnected();
}
