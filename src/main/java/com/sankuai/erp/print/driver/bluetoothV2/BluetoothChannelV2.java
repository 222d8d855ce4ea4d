/*
 * Manages one RFCOMM link to a Bluetooth printer whose MAC address is the suffix of the puid.
 * connect opens an insecure RFCOMM socket and stores four shared fields: the BluetoothSocket, its
 * inner LocalSocket (reached by reflection so read timeouts can be set), and its output and input
 * streams. The write, read and status methods all use these fields. resetConnection, reached from
 * release or a failed connect, closes the link and sets all four back to null. Status queries
 * check the adapter first, then the bond, then the connection, and map failures to a DriverStatus
 * instead of throwing.
 */
package com.sankuai.erp.print.driver.bluetoothV2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.net.LocalSocket;
import android.os.ParcelFileDescriptor;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.bean.PrinterConst;
import com.sankuai.erp.core.driver.AbstractChannelV2;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.exception.PrinterUnknownException;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothProxy;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService;
import com.sankuai.erp.print.driver.bluetooth.BluetoothException;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * 蓝牙底层基础类，管理蓝牙的连接，发送，接收等数据的事务；
 */
public class BluetoothChannelV2 extends AbstractChannelV2 {

    /**
     * One logger shared by every instance, tagged with the simple class name, so log lines tell
     * channels apart only by the address they print.
     */
    protected static final Logger logger = LoggerFactory.getLogger(
            BluetoothChannelV2.class.getSimpleName());
    /**
     * 待连接设备的蓝牙地址
     */
    protected final String address;
    /**
     * 连接的设备对象
     */
    protected BluetoothDevice bluetoothDevice;
    /**
     * 连接通信对象
     */
    protected BluetoothSocket socket;
    /**
     * 本地Socket
     */
    protected LocalSocket localSocket;

    /**
     * 设备输出流
     */
    protected OutputStream outputStream;
    /**
     * 设备输入流
     */
    protected InputStream inputStream;

    public BluetoothChannelV2(String puid, ConnectionParameter connectionParameter,
            DriverConfigWrapper driverConfigWrapper, InstructionSet instructionSet) {
        super(puid, connectionParameter, driverConfigWrapper, instructionSet);
        // The address is the part of the puid after its prefix. All later device lookups, bond
        // checks and log lines use it.
        this.address = PuidUtils.parseSuffix(puid);
        try {
            // 获取远程设备
            this.bluetoothDevice = AndroidBluetoothService.getRemoteDevice(address);
        } catch (BluetoothException e) {
            // A failed lookup does not fail construction. bluetoothDevice stays null, and connect
            // retries the lookup later.
            logger.error("BluetoothChannelV2 error, address is" + address, e);
            bluetoothDevice = null;
        }
    }

    /**
     * 清理连接
     *
     * @param socket 要关闭的蓝牙连接
     */
    private synchronized void closeSocket(BluetoothSocket socket) {
        // A null socket is a no-op, so callers can pass the current field without checking it
        // first.
        if (socket == null) {
            return;
        }
        try {
            socket.close();
            // Each successful close costs at least 500 ms. Because the method is synchronized,
            // concurrent closes on one channel run one after another.
            CommonUtils.quietSleep(500L);
        } catch (Exception e) {
            logger.error("cleanClose() close socket", e);
        }
    }

    /**
     * 关闭文件流
     */
    private void closeFileDescriptor(BluetoothSocket socket) throws IOException {
        Field pfdF = null;
        ParcelFileDescriptor pfd = null;
        try {
            pfdF = socket.getClass().getDeclaredField("mPfd");
            pfdF.setAccessible(true);
            pfd = (ParcelFileDescriptor) pfdF.get(socket);
        } catch (Exception e) {
            logger.error("closeFD() -> Exception getting mPfd in cleanCloseFix(): ", e);
        }

        if (pfd != null) {
            pfd.close();
            try {
                pfdF.set(socket, null);
            } catch (Exception e) {
                logger.error("closeFD() -> Exception setting mPfd = null in closeFD", e);
            }
        }
    }

    /**
     * 获取本地的LocalSocket
     *
     * @param socket 蓝牙连接
     * @return 本地的LocalSocket
     */
    private LocalSocket getLocalSocket(BluetoothSocket socket)
            throws NoSuchFieldException, IllegalAccessException {
        // Reads the private mSocket field of the platform BluetoothSocket. If the field is
        // missing, NoSuchFieldException reaches connect, which treats it as a failed connection.
        Field declaredField = socket.getClass().getDeclaredField("mSocket");
        declaredField.setAccessible(true);
        return (LocalSocket) declaredField.get(socket);
    }

    /**
     * 重置连接
     */
    private void resetConnection() {
        // The socket is closed before the streams. Every close error is logged or swallowed, so
        // the reset always gets to the nulling below.
        closeSocket(socket);
        CloseableUtil.closeQuietly(outputStream);
        CloseableUtil.closeQuietly(inputStream);
        // With socket and localSocket null, isSocketConnected() and readStatus() report the channel as
        // not connected.
        socket = null;
        localSocket = null;
        outputStream = null;
        inputStream = null;
    }

    @Override
    public byte[] exchange(byte[] data, final int expectedBytes, final int timeout)
            throws Exception {
        // Null or empty data sends nothing and returns null. The streams are used without a null
        // check, so a successful connect must come first.
        if (data != null && data.length != 0) {
            logger.info("transmit() -> address:{}, data.length():{}", address, data.length);
            outputStream.write(data);
            outputStream.flush();
            if (expectedBytes > 0) {
                // The timeout applies to each read call, not to the whole reply. A reply that
                // keeps trickling in can take several timeouts in total.
                localSocket.setSoTimeout(timeout);
                byte[] result = new byte[expectedBytes];
                // Reads until expectedBytes arrive or a read times out; null is returned when
                // nothing arrives, and a shorter array when only part of the reply arrives.
                int total = 0;
                while (total < expectedBytes) {
                    int count;
                    try {
                        count = inputStream.read(result, total, expectedBytes - total);
                    } catch (IOException e) {
                        logger.warn("transmitWithResult() -> read stopped, address:{}", address, e);
                        break;
                    }
                    if (count < 0) {
                        break;
                    }
                    total += count;
                }
                if (total <= 0) {
                    logger.warn("transmitWithResult() -> result.length() -> 0");
                    return null;
                }
                // Example: with expectedBytes 4, reads of 2 and then 2 return the full array. A
                // read of 2 followed by a timeout returns a 2-byte copy.
                return total < expectedBytes ? Arrays.copyOf(result, total) : result;
            }
        }
        return null;
    }


    @Override
    public synchronized void connect(Channel.OnConnectListener onConnectListener) {
        logger.debug("connect() -> :mMacAddress = {}", address);
        // With no listener nothing is attempted and nobody is told; the existing connection is
        // left untouched.
        if (onConnectListener == null) {
            return;
        }
        // Even when the lookup now succeeds, this call still reports failure. The next connect
        // call can then use the device it found.
        if (bluetoothDevice == null) {
            logger.warn("onConnect() BluetoothDevice is null, address is {}", address);
            try {
                // 重新获取远程设备
                bluetoothDevice = AndroidBluetoothService.getRemoteDevice(address);
            } catch (BluetoothException e) {
                logger.error("BluetoothChannelV2 error, address is" + address, e);
                bluetoothDevice = null;
            }
            onConnectListener.onConnect(false);
            return;
        }
        logger.info("onConnect() Bluetooth name is {}, address is {}", bluetoothDevice.getName(),
                bluetoothDevice.getAddress());
        try {
            // Any existing link is torn down first, so each channel holds at most one socket. This
            // path includes the 500 ms pause in closeSocket.
            if (this.socket != null) {
                logger.debug("onConnect() address {} BluetoothSocket is already connected",
                        bluetoothDevice.getAddress());
                closeSocket(this.socket);
                this.socket = null;
                this.localSocket = null;
            }

            if (this.outputStream != null) {
                logger.debug("onConnect() address {} OutputStream is already connected",
                        bluetoothDevice.getAddress());
                this.outputStream.close();
                this.outputStream = null;
            }

            if (this.inputStream != null) {
                logger.debug("onConnect() address {} InputStream is already connected",
                        bluetoothDevice.getAddress());
                this.inputStream.close();
                this.inputStream = null;
            }
            // Insecure RFCOMM does not require an authenticated link key. The service UUID comes
            // from PrinterConst.
            socket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(
                    PrinterConst.BLUETOOTH_UUID_COM);
            if (socket == null) {
                logger.error("onConnect() address {} BluetoothSocket is null",
                        bluetoothDevice.getAddress());
                onConnectListener.onConnect(false);
                return;
            }
            // Blocks until the link is up or throws.
            socket.connect();
            // The LocalSocket is taken only after connect succeeds. The listener hears true only
            // once all four fields are set.
            localSocket = getLocalSocket(socket);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            onConnectListener.onConnect(true);
        } catch (Exception e) {
            //连接失败,释放资源
            logger.error("onConnect() Bluetooth name is {}, address is {},error={}",
                    bluetoothDevice.getName(),
                    bluetoothDevice.getAddress(), e);
            // Any failure, including the reflection lookup, clears whatever was half set up, so
            // status checks see a disconnected channel.
            this.resetConnection();
            onConnectListener.onConnect(false);
        }
    }

    @Override
    public void writeChunk(byte[] data, final int timeout6) throws Exception {
        if (data == null || data.length == 0) {
            return;
        }
        try {
            // IOExceptions become TransmitterException. Anything else, such as a
            // NullPointerException when not connected, becomes PrinterUnknownException.
            localSocket.setSoTimeout(timeout6);
            logger.info("transmit() -> address:{}, data.length():{}", address, data.length);
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            throw new TransmitterException(e);
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        }
    }

    @Override
    public DriverStatus detectStatus() {
        // An unconnected socket returns DISCONNECT without touching the adapter. Otherwise the
        // exception message is kept in errorReason for callers to read.
        if (!isSocketConnected()) {
            logger.debug("mSocket is null");
            return DriverStatus.DISCONNECT;
        }
        try {
            return this.queryDriverStatus(connectionParameter.getMonitorReadTimeout());
        } catch (Exception e) {
            errorReason = ErrorReason.msgOf(e);
            logger.error("queryDriverStatus() -> Address:{} errorReason:{} exception", address,
                    errorReason, e);
            return DriverStatus.DISCONNECT;
        }
    }

    @Override
    public void writeData(byte[] data, final int blackSize, final int sleepTime)
            throws Exception {
        if (data == null || data.length == 0) {
            return;
        }
        try {
            int offset = 0;
            int dataLength = data.length;
            logger.info("transmit() -> address:{}, data.length():{}", address, dataLength);
            //循环传输data字节
            while (dataLength > 0) {
                // Example: 10 bytes with blackSize 4 go out as 4, 4 and 2, with a sleep after each
                // full block only. blackSize must be positive: with 0, each pass writes nothing
                // and the loop never ends.
                int blackLen = Math.min(dataLength, blackSize);
                outputStream.write(data, offset, blackLen);
                offset += blackLen;
                dataLength -= blackLen;
                outputStream.flush();
                if (blackLen == blackSize) {
                    CommonUtils.quietSleep(sleepTime);
                }
            }
            // The data is flushed once more after the loop; each block was already flushed inside
            // it.
            outputStream.flush();
        } catch (IOException e) {
            throw new TransmitterException(e);
        } catch (Exception e) {
            throw new PrinterUnknownException(e);
        }
    }

    @Override
    public DriverStatus queryDriverStatus(final int readTimeout) {
        try {
            // Checks run in a fixed order: adapter off gives BLUETOOTH_OFF, an unpaired address
            // gives BLUETOOTH_UNBOND, and only then is the printer itself queried. An exception
            // from the adapter check also counts as off.
            if (!AndroidBluetoothProxy.isBluetoothEnable()) {
                return DriverStatus.BLUETOOTH_OFF;
            }
        } catch (BluetoothException e) {
            logger.warn("detectDriver() -> error:{}", e.getMessage());
            return DriverStatus.BLUETOOTH_OFF;
        }
        if (!AndroidBluetoothProxy.isDeviceBonded(address)) {
            return DriverStatus.BLUETOOTH_UNBOND;
        }
        try {
            // Any exception from the parent query is reported as DISCONNECT, so this method does
            // not throw it.
            return super.queryDriverStatus(readTimeout);
        } catch (Exception e) {
            logger.warn("detectDriver -> error:{}", e.getMessage());
            return DriverStatus.DISCONNECT;
        }
    }

    @Override
    protected int readStatus(byte[] detectByte, byte[] result, final int readTimeout,
            final int fixedWaitDetectInterval)
            throws Exception {
        // Returns -1 when any connection field is missing. This is the state resetConnection
        // leaves behind.
        if (socket == null || localSocket == null || inputStream == null
                || outputStream == null) {
            return -1;
        }

        // Returns 0 when there is no detect command to send, and writes nothing.
        if (detectByte == null || detectByte.length == 0) {
            return 0;
        }
        // The wait for the reply uses fixedWaitDetectInterval, not readTimeout.
        localSocket.setSoTimeout(fixedWaitDetectInterval);
        // In offline configuration, the bytes sent and received are logged for debugging.
        if (Environment.CONFIG.isOffLine()) {
            logger.debug("超时时间:{}", fixedWaitDetectInterval);
            logger.debug("写入data:{}", Arrays.toString(detectByte));
        }
        outputStream.write(detectByte);
        outputStream.flush();
        int receive = -1;
        try {
            // A single read, so the count may be smaller than result.length. A timeout or other
            // IOException is logged and gives -1.
            receive = inputStream.read(result);
            if (Environment.CONFIG.isOffLine()) {
                logger.debug("读取receive:{}", Arrays.toString(result));
            }
            return receive;
        } catch (IOException e) {
            logger.warn("detector(), mAddress:{}", address, e);
        }
        return receive;
    }

    protected boolean isSocketConnected() {
        // Requires both a socket object and a live link. After a reset, the null socket alone
        // makes this false.
        return socket != null && socket.isConnected();
    }

    @Override
    public void setReadTimeout(int readTimeout) throws Exception {

    }

    @Override
    public DriverStatus monitor() {
        // Unlike detectStatus, this goes straight to the adapter, bond and printer query without
        // checking the socket first.
        return this.queryDriverStatus(connectionParameter.getMonitorReadTimeout());
    }

    @Override
    public void close() {

    }

    @Override
    public DriverStatus detectStatusStrict() {
        try {
            // The strict check uses checkBluetooth rather than isBluetoothEnable, and confirms the
            // bond before the connection-level detectStatus.
            if (!AndroidBluetoothProxy.checkBluetooth()) {
                return DriverStatus.BLUETOOTH_OFF;
            }
        } catch (BluetoothException e) {
            logger.warn("queryChannelStatus()--> error:{}", e.getMessage());
            return DriverStatus.BLUETOOTH_OFF;
        }
        if (!AndroidBluetoothProxy.isDeviceBonded(address)) {
            return DriverStatus.BLUETOOTH_UNBOND;
        }
        return detectStatus();
    }

    @Override
    public void release() {
        // bluetoothDevice is kept, so a later connect can reuse it without another lookup.
        if (bluetoothDevice != null) {
            logger.info("release() Bluetooth name is {}, address is {}", bluetoothDevice.getName(),
                    bluetoothDevice.getAddress());
        }
        this.resetConnection();
    }

    @Override
    public int readData(byte[] buff, int offset, int count, int timeout) throws Exception {
        // Returns -1 when not connected; otherwise the timeout is applied before the blocking
        // read.
        if (inputStream == null) {
            // When not connected, -1 is returned instead of blocking.
            return -1;
        }

        // localSocket is assumed set whenever inputStream is. connect sets it first, and
        // resetConnection clears both together.
        localSocket.setSoTimeout(timeout);
        return inputStream.read(buff, offset, count);
    }

    @Override
    public int bytesAvailable() throws Exception {
        // Returns -1 when there is no stream.
        return inputStream == null ? -1 : inputStream.available();
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        // Returns the inherited hardWareInfo as it stands; nothing is queried from the device
        // here.
        return hardWareInfo;
    }

}
