/*
 * Holds one RFCOMM connection to a printer, found by its Bluetooth address, and writes raw print
 * bytes through it. The constructor looks up the remote device once. connect() retries that lookup
 * if it failed, closes any earlier socket and stream, opens an insecure RFCOMM socket on the
 * printer service UUID and reports the result to the listener. transmit() and writeInChunks()
 * write to the stream that a successful connect() sets up, so they must come after it; release()
 * closes the socket and stream.
 */
package com.sankuai.erp.print.driver.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelFileDescriptor;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.PrinterConst;
import com.sankuai.erp.core.driver.AbstractChannel;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class BluetoothChannel extends AbstractChannel {
    private static final Logger logger = LoggerFactory.getLogger("BluetoothChannel");

    private final String address;
    /**
     * Null when the lookup threw a BluetoothException; connect() then reports false until a later
     * lookup succeeds.
     */
    private BluetoothDevice device;
    private BluetoothSocket socket;
    /**
     * Set only after socket.connect() succeeds, so the write methods need a prior successful
     * connect().
     */
    private OutputStream outputStream;

    public BluetoothChannel(String address) {
        this.address = address;
        try {
            device = AndroidBluetoothService.getRemoteDevice(address);
        } catch (BluetoothException e) {
            logger.error("BluetoothChannel error, address is" + this.address, e);
            device = null;
        }
    }

    /**
     * Accepts null and logs close errors instead of throwing, so the cleanup steps in connect()
     * and release() still finish.
     */
    private synchronized void closeSocket(BluetoothSocket nOpenSocket) {
        if (nOpenSocket == null) {
            return;
        }
        try {
            nOpenSocket.close();
        } catch (Exception e) {
            logger.error("cleanClose() close socket", e);
        }
    }

    /**
     * Reads the socket's private mPfd descriptor by reflection, closes it to force the local
     * socket shut, then clears the field; if the field cannot be read, nothing is closed.
     */
    private void closeFd(BluetoothSocket nOpenSocket) throws IOException {
        Field mPfdField = null;
        ParcelFileDescriptor mPfd = null;

        try {
            mPfdField = nOpenSocket.getClass().getDeclaredField("mPfd");
            mPfdField.setAccessible(true);
            mPfd = (ParcelFileDescriptor) mPfdField.get(nOpenSocket);
        } catch (Exception e) {
            logger.error("closeFD() -> Exception getting mPfd in cleanCloseFix(): ", e);
        }

        if (mPfd != null) {
            // this call will force close the local socket
            mPfd.close();

            // set mPfd to null
            try {
                mPfdField.set(nOpenSocket, null);
            } catch (Exception e) {
                logger.error("closeFD() -> Exception setting mPfd = null in closeFD", e);
            }
        }
    }

    @Override
    public synchronized void connect(Channel.OnConnectListener onConnectListener) {
        logger.debug("connect() -> :mMacAddress = {}", address);

        // Without a listener there is nowhere to report the result, so no connection is attempted.
        if (onConnectListener == null) {
            return;
        }

        // The lookup is retried here, but this call still reports false; if the retry worked, the
        // next connect() uses the device.
        if (device == null) {
            logger.warn("onConnect() BluetoothDevice is null, address is {}", address);
            try {
                device = AndroidBluetoothService.getRemoteDevice(address);
            } catch (BluetoothException e) {
                logger.error("BluetoothChannel error, address is" + address, e);
                device = null;
            }
            onConnectListener.onConnect(false);
            return;
        }
        logger.info("onConnect() Bluetooth name is {}, address is {}", device.getName(), device.getAddress());

        try {
            // An active discovery scan slows RFCOMM connection setup, so it is cancelled first.
            AndroidBluetoothService.cancelDiscovery();

            // The old socket and stream are closed before a new socket is made, so repeated calls
            // do not leave a live connection behind.
            if (socket != null) {
                logger.info("onConnect() BluetoothSocket is already connected");
                closeSocket(socket);
                socket = null;
            }

            if (outputStream != null) {
                logger.info("onConnect() OutputStream is already connected");
                outputStream.close();
                outputStream = null;
            }

            // Prepare a socket for an outgoing connection with the Bluetooth device
            socket = device.createInsecureRfcommSocketToServiceRecord(PrinterConst.BLUETOOTH_UUID_COM);
            if (socket == null) {
                logger.error("onConnect() BluetoothSocket is null");
                onConnectListener.onConnect(false);
                return;
            }

            // Connect the socket to the Bluetooth device
            socket.connect();
            // connect() blocks until the link is up or throws; the stream is taken only after
            // that, and true is reported last.
            outputStream = socket.getOutputStream();

            onConnectListener.onConnect(true);
        } catch (Exception e) {
            // Any failure, including one from closing the old stream, closes the half-open socket
            // and stream and reports false.
            logger.error("onConnect()", e);
            closeSocket(socket);
            CloseableUtil.closeQuietly(outputStream);
            socket = null;

            onConnectListener.onConnect(false);
        }
    }

    /**
     * Writes and flushes the whole array in one go; null or empty input does nothing.
     */
    public void transmit(byte[] bytes) throws Exception {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        outputStream.write(bytes);
        outputStream.flush();
    }

    /**
     * Sends data in slices of at most chunkSize bytes, flushing after each and sleeping postDelay
     * ms after each full slice. For example, 1000 bytes with chunkSize 400 gives writes of 400,
     * 400 and 200, with a sleep after the first two only. chunkSize must be positive, or the
     * offset never advances.
     */
    public void writeInChunks(byte[] data, int chunkSize, int postDelay) throws Exception {
        if (data == null || data.length == 0) {
            return;
        }

        int smallChunkSize;
        int alreadyOffered = 0;
        while (alreadyOffered < data.length) {
            smallChunkSize = Math.min(data.length - alreadyOffered, chunkSize);
            outputStream.write(data, alreadyOffered, smallChunkSize);
            alreadyOffered += smallChunkSize;
            outputStream.flush();

            // pause after each full chunk
            if (smallChunkSize == chunkSize) {
                CommonUtils.quietSleep(postDelay);
            }
        }
        outputStream.flush();
    }

    @Override
    public synchronized void release() {
        if (device != null) {
            logger.info("release() Bluetooth name is {}, address is {}", device.getName(), device.getAddress());
        }

        closeSocket(socket);
        CloseableUtil.closeQuietly(outputStream);
        socket = null;
    }

    @Override
    public DriverStatus monitor() {
        return DriverStatus.OK;
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return null;
    }
}
