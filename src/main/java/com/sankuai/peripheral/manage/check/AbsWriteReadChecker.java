/*
 * Identifies a device by writing one fixed request and comparing the start of the reply with an
 * expected byte sequence. doCheck opens a connection through DeviceManager with the given
 * Exclusive, then flushes and configures it. It then runs the beforeWrite hook, the write, the
 * afterWrite hook and the read, in that order. The connection is closed on every path. A short
 * write, or a read of zero or fewer bytes, yields null; otherwise matchesResponse decides whether
 * the fixed KnownDevice is returned.
 */
package com.sankuai.peripheral.manage.check;

import com.sankuai.peripheral.manage.CnxException;
import com.sankuai.peripheral.manage.ConnectionChecker;
import com.sankuai.peripheral.manage.Device;
import com.sankuai.peripheral.manage.DeviceConfig;
import com.sankuai.peripheral.manage.DeviceConnection;
import com.sankuai.peripheral.manage.DeviceManager;
import com.sankuai.peripheral.manage.Exclusive;
import com.sankuai.peripheral.manage.KnownDevice;
import com.sankuai.peripheral.manage.MLog;
import com.sankuai.peripheral.util.Nulls;

import java.util.Arrays;

/**
 * Description: 发送固定字符串，对比读取内容
 */
public abstract class AbsWriteReadChecker extends ConnectionChecker {

    /**
     * Public, and applied to both the write and the read in doCheck.
     */
    public static final int TIMEOUT_MILLIS = 1000;

    private final String logTag;
    private final KnownDevice knownDevice;
    private final Exclusive exclusive;
    /**
     * Protected so a subclass that overrides matchesResponse can see the raw reply; its length,
     * not the expected response's, bounds each read.
     */
    protected final byte[] readBuffer;
    private final byte[] request;
    /**
     * Expected prefix of the reply; only as many bytes as it holds are compared.
     */
    private final byte[] response;
    private final DeviceConfig config;

    protected AbsWriteReadChecker(String uniqueId, int priority, String logTag,
            KnownDevice knownDevice,
            Exclusive exclusive,
            byte[] readBuffer, byte[] request, byte[] response, DeviceConfig config) {
        super(uniqueId, priority);
        // Each reference argument goes through Nulls.requireNonNull with its own message before
        // any field is assigned.
        Nulls.requireNonNull(logTag, "logTag is null.");
        Nulls.requireNonNull(knownDevice, "KnownDevice is null.");
        Nulls.requireNonNull(exclusive, "Exclusive is null.");
        Nulls.requireNonNull(readBuffer, "ReadBuffer is null.");
        Nulls.requireNonNull(request, "Request is null.");
        Nulls.requireNonNull(response, "Response is null.");
        Nulls.requireNonNull(config, "DeviceConfig is null.");

        this.logTag = logTag;
        this.knownDevice = knownDevice;
        this.exclusive = exclusive;
        this.readBuffer = readBuffer;
        this.request = request;
        this.response = response;
        this.config = config;

        releaseExclusive(exclusive);
    }

    @Override
    public final KnownDevice doCheck(Device device) throws CnxException {
        DeviceConnection connection = DeviceManager.getInstance()
                .createConnectionFor(device, exclusive);

        try {
            connection.flush();
            connection.configure(config);

            // Runs after configure, so a subclass can act on the configured connection before the
            // request goes out.
            beforeWrite(connection);

            int writeBytes = connection.bulkWrite(request, 0, request.length, TIMEOUT_MILLIS);
            MLog.debug(logTag, writeBytes + " bytes has written.");
            // Fewer bytes written than the request holds means the device is logged as not this
            // type and no read is attempted.
            if (writeBytes < request.length) {
                MLog.info(logTag,
                        "Device[" + device.deviceName + "] is not a " + knownDevice.deviceType);
                return null;
            }

            // Runs only after a full write, and before the buffer is cleared and read.
            afterWrite(connection);

            // Clearing makes positions the read does not fill hold zero rather than bytes left
            // from an earlier call.
            clearReadBuffer();
            int readBytes = connection
                    .bulkRead(readBuffer, 0, readBuffer.length, TIMEOUT_MILLIS);
            MLog.debug(logTag, readBytes + " bytes has read.");
            // Only zero or negative counts are rejected here; a partial reply still reaches
            // matchesResponse, with unfilled positions at zero.
            if (readBytes <= 0) {
                MLog.info(logTag,
                        "Device[" + device.deviceName + "] is not a " + knownDevice.deviceType);
                return null;
            }

            boolean result = matchesResponse();
            MLog.info(logTag, "Device[" + device.deviceName + "] " + (result ? "is" : "is not") + " a " + knownDevice.deviceType);
            return matchesResponse() ? knownDevice : null;
        } finally {
            // Runs on every path, including the early returns and any exception from the calls
            // above.
            connection.close();
        }
    }

    private void clearReadBuffer() {
        Arrays.fill(readBuffer, (byte) 0);
    }

    /**
     * Default hooks do nothing; subclasses override only the ones they need.
     */
    protected void beforeWrite(DeviceConnection connection) {

    }

    protected void afterWrite(DeviceConnection connection) {

    }

    /**
     * Compares the first response.length bytes of the read buffer with the expected bytes;
     * anything after that prefix is ignored. Example: expected {1,2,3} and a buffer of
     * {1,2,3,9,0,...} give a copy of {1,2,3} and a match. If the read buffer is shorter than the
     * response, Arrays.copyOf pads the copy with zeros.
     */
    protected boolean matchesResponse() {
        byte[] copy = Arrays.copyOf(readBuffer, response.length);
        return Arrays.equals(response, copy);
    }
}
