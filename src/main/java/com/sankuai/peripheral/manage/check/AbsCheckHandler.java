/*
 * Probes a connected device with a fixed request frame and recognises it from the first bytes of
 * its reply, using a chain of handlers. check configures the connection, writes the whole request,
 * zeroes the response buffer and reads into it, then asks the subclass's isResponseValid. On a
 * match it returns a KnownDevice built from the handler's type and name; otherwise it hands the
 * same connection to the handler set by setNextHandler. A short write, or a chain with no match,
 * ends in null.
 */
package com.sankuai.peripheral.manage.check;

import com.sankuai.peripheral.manage.DeviceConfig;
import com.sankuai.peripheral.manage.DeviceConnection;
import com.sankuai.peripheral.manage.KnownDevice;
import com.sankuai.peripheral.manage.MLog;
import com.sankuai.peripheral.manage.ValueDef;
import com.sankuai.peripheral.manage.constant.DeviceType;

import java.util.Arrays;

public abstract class AbsCheckHandler {
    private static final String TAG = "AbsCheckHandler";

    /**
     * Used for both the write and the read of every probe made by a handler; subclasses cannot
     * change it.
     */
    private static final int TIMEOUT_MILLIS = 1000;

    private final DeviceConfig config;
    private final byte[] request;
    /**
     * Protected so each subclass's isResponseValid can inspect the reply; its length sets how many
     * bytes check asks to read.
     */
    protected byte[] response;
    @ValueDef(DeviceType.class)
    private final String deviceType;
    private final String deviceName;

    /**
     * Handler tried next when this one rejects the reply; null ends the chain.
     */
    protected AbsCheckHandler nextHandler;

    public AbsCheckHandler(DeviceConfig config, byte[] request, byte[] response, String deviceType, String deviceName) {
        this.config = config;
        this.request = request;
        this.response = response;
        this.deviceType = deviceType;
        this.deviceName = deviceName;
    }

    public KnownDevice check(DeviceConnection connection) {
        // Each handler applies its own configuration, so handlers that need different serial
        // settings can probe one port in turn.
        connection.configure(config);

        byte[] req = request;
        int writeBytes = connection.bulkWrite(req, 0, req.length, TIMEOUT_MILLIS);
        MLog.debug(TAG, writeBytes + " bytes has written.");
        // A short write returns null at once, so the rest of the chain is not tried either.
        if (writeBytes >= req.length) {
            // Zeroing first keeps bytes from an earlier probe from satisfying isResponseValid; the
            // verdict rests on buffer contents, not on the logged read count.
            clearResponse();
            byte[] res = response;
            int readBytes = connection.bulkRead(res, 0, res.length, TIMEOUT_MILLIS);
            MLog.debug(TAG, readBytes + " bytes has read.");

            if (isResponseValid()) {
                return new KnownDevice(deviceType, deviceName);
            } else if (nextHandler != null) {
                return nextHandler.check(connection);
            }
        }
        return null;
    }

    private void clearResponse() {
        Arrays.fill(response, (byte) 0);
    }

    public abstract boolean isResponseValid();

    public abstract int getResponseLength();

    public void setNextHandler(AbsCheckHandler nextHandler) {
        this.nextHandler = nextHandler;
    }
}
